package kd.taxc.bdtaxr.business.serviceImpl.taxdeclare;

import java.util.Map;

import kd.taxc.bdtaxr.business.service.taxdeclare.TaxDeclareDataService;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.declare.model.response.DeclareResponseModel;
import kd.taxc.bdtaxr.common.util.metadata.domain.EntityField;

public class TaxDeclareDataServiceImpl implements TaxDeclareDataService {

    @Override
    public DeclareResponseModel refreshData(DeclareRequestModel declareModel, Map<String, EntityField> typeMap) {
        throw new UnsupportedOperationException("pending");
    }
}
