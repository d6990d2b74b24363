/*
 * Declares the hook run after a declaration report is calculated: it receives the request, the
 * response holding the cell map, the dynamic rows and the field metadata, and returns the response
 * to use from then on.
 */
package kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereportcalculate.service;

import java.util.List;
import java.util.Map;

import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.declare.model.response.DeclareResponseModel;
import kd.taxc.bdtaxr.common.util.metadata.domain.EntityField;

/**
 * 申报表计算后按模板类型的差异化处理
 */
public interface DeclareReportCalculateService {

    /**
     * The handler in DeclareReportCalculateFactory edits responseModel's data map in place and
     * returns that same object.
     */
    DeclareResponseModel afterCalculate(DeclareRequestModel declareModel, DeclareResponseModel responseModel,
                                        List<Map<String, Object>> dynRowList, Map<String, EntityField> metaTypeMap);
}
