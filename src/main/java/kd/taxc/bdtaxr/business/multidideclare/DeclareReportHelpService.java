package kd.taxc.bdtaxr.business.multidideclare;

import java.util.List;
import java.util.Map;

import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.declare.model.response.DeclareResponseModel;
import kd.taxc.bdtaxr.common.dto.TaxDeclareSaveDataDto;
import kd.taxc.bdtaxr.common.enums.DeclareSaveSourceEnum;
import kd.taxc.bdtaxr.common.util.metadata.domain.EntityField;

/**
 * 申报表公共处理：元数据字段、保存前预处理
 */
public class DeclareReportHelpService {

    /**
     * 申报表各实体的字段（键：实体#字段）；entities 为空时取模型 metaDataMap 的全部实体
     */
    public static Map<String, EntityField> getEntityFieldsByMetadata(DeclareRequestModel declareModel, List<String> entities) {
        throw new UnsupportedOperationException("pending");
    }

    /**
     * 保存前预处理，得到保存服务的入参
     */
    public static TaxDeclareSaveDataDto beforeSave(DeclareRequestModel declareModel, DeclareRequestModel requestModel,
                                                   Map<String, Object> pageCache, Map<String, Object> customParam,
                                                   Map<String, Object> extendParam, Map<String, String> data,
                                                   DeclareResponseModel responseModel, List<Map<String, Object>> dynRowList,
                                                   Map<String, EntityField> typeMap, DeclareSaveSourceEnum source) {
        throw new UnsupportedOperationException("pending");
    }
}
