/*
 * Contract for turning a declaration request JSON string into a request model.
 */
package kd.taxc.bdtaxr.business.service.taxdeclare;

import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;

/**
 * 申报请求解析
 */
public interface DeclareRequestService {

    DeclareRequestModel build(String declareRequestJson);
}
