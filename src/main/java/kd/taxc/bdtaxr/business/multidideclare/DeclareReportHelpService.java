/*
 * Helpers used around saving a declaration. getEntityFieldsByMetadata resolves the field types of
 * the requested entities, or of all entities in the model's metadata. beforeSave makes sure a
 * declaration id exists and packs the request model and cell data into the save DTO. beforeSave
 * must run before the save service, because a new declaration gets its main row and id here.
 */
package kd.taxc.bdtaxr.business.multidideclare;

import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.bdtaxr.common.declare.helper.DeclareServiceHelper;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.declare.model.response.DeclareResponseModel;
import kd.taxc.bdtaxr.common.dto.TaxDeclareSaveDataDto;
import kd.taxc.bdtaxr.common.enums.DeclareSaveSourceEnum;
import kd.taxc.bdtaxr.common.util.metadata.domain.EntityField;
import kd.taxc.bdtaxr.formplugin.pluginService.taxdeclare.TaxDeclarePluginService;

/**
 * 申报表公共处理：元数据字段、保存前预处理
 */
public class DeclareReportHelpService {

    /**
     * 申报表各实体的字段（键：实体#字段）；entities 为空时取模型 metaDataMap 的全部实体
     */
    public static Map<String, EntityField> getEntityFieldsByMetadata(DeclareRequestModel declareModel, List<String> entities) {
        // A given entity list becomes a map with each name as both key and value; a duplicated
        // name makes toMap throw IllegalStateException.
        return TaxDeclarePluginService.getAllFieldTypeToShow(entities == null ? declareModel.getMetaDataMap()
                : entities.stream().collect(Collectors.toMap(Function.identity(), Function.identity())));
    }

    /**
     * 保存前预处理，得到保存服务的入参；新申报表先建主表行以取得申报表id
     */
    public static TaxDeclareSaveDataDto beforeSave(DeclareRequestModel declareModel, DeclareRequestModel requestModel,
                                                   Map<String, Object> pageCache, Map<String, Object> customParam,
                                                   Map<String, Object> extendParam, Map<String, String> data,
                                                   DeclareResponseModel responseModel, List<Map<String, Object>> dynRowList,
                                                   Map<String, EntityField> typeMap, DeclareSaveSourceEnum source) {
        // Only for a new declaration: an empty main row is saved first, and its generated id is
        // written back to the response model.
        if (responseModel.getId() == null) {
            DynamicObject main = BusinessDataServiceHelper.newDynamicObject(DeclareServiceHelper.MAIN);
            SaveServiceHelper.save(new DynamicObject[]{main});
            responseModel.setId(main.getLong("id"));
        }
        TaxDeclareSaveDataDto dto = new TaxDeclareSaveDataDto();
        // Only the request model and cell data are set on the DTO here.
        dto.setDeclareRequestModel(requestModel);
        dto.setData(data);
        return dto;
    }
}
