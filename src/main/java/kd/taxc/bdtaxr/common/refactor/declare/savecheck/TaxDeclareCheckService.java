/*
 * Single-method contract for pre-save checks, which lets TaxDeclareCheckFactory define its checks
 * as lambdas that return a BaseResult.
 */
package kd.taxc.bdtaxr.common.refactor.declare.savecheck;

import java.util.Map;

import kd.taxc.bdtaxr.common.declare.model.response.DeclareResponseModel;
import kd.taxc.bdtaxr.common.declare.model.result.BaseResult;

/**
 * 申报表保存前校验
 */
public interface TaxDeclareCheckService {

    BaseResult beforeSaveCheck(Map<String, Object> params, Map<String, String> data, DeclareResponseModel responseModel);
}
