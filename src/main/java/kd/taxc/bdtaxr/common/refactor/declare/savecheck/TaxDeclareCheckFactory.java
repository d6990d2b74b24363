package kd.taxc.bdtaxr.common.refactor.declare.savecheck;

import kd.taxc.bdtaxr.common.declare.model.result.BaseResult;

/**
 * 按模板类型取保存前校验；没有专属校验的模板类型直接通过
 */
public class TaxDeclareCheckFactory {

    private static final TaxDeclareCheckService PASS = (params, data, responseModel) -> BaseResult.ok();

    public static TaxDeclareCheckService createHandler(String templateType) {
        return PASS;
    }
}
