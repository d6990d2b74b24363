package kd.taxc.bdtaxr.business.rulecalculate;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.taxc.bdtaxr.common.vo.BussinessParamsVo;

/**
 * 批量设置规则计算：每个分组一行，含分组字段值与各字段的计算值
 */
public class BatchRuleSetBusiness {

    public static List<Map<String, Object>> batchCalculate(BussinessParamsVo bussinessParams, DynamicObject rule) {
        throw new UnsupportedOperationException("pending");
    }
}
