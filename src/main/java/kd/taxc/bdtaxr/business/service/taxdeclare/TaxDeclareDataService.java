package kd.taxc.bdtaxr.business.service.taxdeclare;

import java.util.Map;

import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.declare.model.response.DeclareResponseModel;
import kd.taxc.bdtaxr.common.util.metadata.domain.EntityField;

/**
 * 申报表取数
 */
public interface TaxDeclareDataService {

    /**
     * 按字段类型刷新（计算）申报表数据
     */
    DeclareResponseModel refreshData(DeclareRequestModel declareModel, Map<String, EntityField> typeMap);
}
