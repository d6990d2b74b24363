/*
 * Builds the declaration request model by deserializing the JSON string with the platform's
 * serialization utility, so JSON property names must match the model's fields.
 */
package kd.taxc.bdtaxr.business.serviceImpl.taxdeclare;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.taxc.bdtaxr.business.service.taxdeclare.DeclareRequestService;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;

public class DeclareRequestServiceImpl implements DeclareRequestService {

    @Override
    public DeclareRequestModel build(String declareRequestJson) {
        return SerializationUtils.fromJsonString(declareRequestJson, DeclareRequestModel.class);
    }
}
