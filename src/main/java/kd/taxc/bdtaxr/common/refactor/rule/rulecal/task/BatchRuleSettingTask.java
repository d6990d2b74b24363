package kd.taxc.bdtaxr.common.refactor.rule.rulecal.task;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import kd.bos.dataentity.entity.DynamicObject;
import kd.taxc.bdtaxr.common.vo.BussinessParamsVo;

/**
 * 批量规则计算任务：对 bdtaxr_batch_rule_set 的规则逐条计算，结果为 规则编码 -> 值
 */
public class BatchRuleSettingTask implements Callable<Object> {

    private final BussinessParamsVo bussinessParams;
    private final List<DynamicObject> rules;

    public BatchRuleSettingTask(BussinessParamsVo bussinessParams, List<DynamicObject> rules) {
        this.bussinessParams = bussinessParams;
        this.rules = rules;
    }

    @Override
    public Map<String, String> call() {
        throw new UnsupportedOperationException("pending");
    }
}
