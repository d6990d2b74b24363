package kd.taxc.bdtaxr.business.formula;

import java.util.List;
import java.util.Map;

import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;

/**
 * 申报表公式服务
 */
public interface FormulaService {

    /**
     * 执行模板的校验公式，每条未通过的公式返回一行风险项
     */
    List<Map<String, String>> checkFormulasNew(DeclareRequestModel declareModel, Map<String, String> data,
                                               Map<String, Object> paramMap, List<Map<String, Object>> dynRowList);
}
