package kd.taxc.bdtaxr.common.helper.tpo.declare;

import java.util.Map;

import kd.taxc.bdtaxr.common.dto.TaxResult;

public class MultiDeclareReportDataServiceHelper {

    /**
     * 用传入的单元格数据覆盖模型对应申报表的数据；申报表不存在时返回失败结果
     */
    public static TaxResult<Map> overrideDeclareReport(String declareModelJson, Map<String, String> data, Map<String, Object> extendParams) {
        throw new UnsupportedOperationException("pending");
    }
}
