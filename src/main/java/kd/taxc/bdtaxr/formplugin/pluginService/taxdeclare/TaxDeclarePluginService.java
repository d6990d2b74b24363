/*
 * Collects the field names of every declaration entity named in the map values into one ordered
 * map keyed entity#field. Framework keys listed in DeclareServiceHelper.KEYS are skipped.
 */
package kd.taxc.bdtaxr.formplugin.pluginService.taxdeclare;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.entity.EntityMetadataCache;
import kd.taxc.bdtaxr.common.declare.helper.DeclareServiceHelper;
import kd.taxc.bdtaxr.common.util.metadata.domain.EntityField;

/**
 * 申报表插件服务
 */
public class TaxDeclarePluginService {

    /**
     * 整合申报表各实体（metaDataMap：报表编码 -> 实体标识）的全部字段，键为 实体#字段
     */
    public static Map<String, EntityField> getAllFieldTypeToShow(Map<String, String> metaDataMap) {
        // A LinkedHashMap keeps entities in map-value order and fields in metadata order. An
        // entity named under two report codes yields the same keys, so its fields appear only
        // once. For example, entity tcvat_ybnsr_zb with field ynse gives the key
        // tcvat_ybnsr_zb#ynse.
        Map<String, EntityField> fields = new LinkedHashMap<>(64);
        for (String entity : metaDataMap.values()) {
            for (String field : EntityMetadataCache.getDataEntityType(entity).getProperties().keySet()) {
                if (!DeclareServiceHelper.KEYS.contains(field)) {
                    fields.put(entity + "#" + field, new EntityField());
                }
            }
        }
        return fields;
    }
}
