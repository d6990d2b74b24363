package kd.taxc.bdtaxr.common.util;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 自定义数据源 tctb_custom_datasource 的字段配置
 */
public class RuleConfigUtils {

    private static final String[] STATES = {"orgstate", "datastate", "yearstate", "monthstate"};

    /**
     * 标记 -> 字段名：orgstate（组织）、datastate（日期）、yearstate（年）、monthstate（月）取勾选该标记的第一行，
     * accessmap 取有映射的第一行；未标记的键不出现
     */
    public static Map<String, String> get(Long datasourceId) {
        Map<String, String> fieldMap = new HashMap<>(8);
        DynamicObject datasource = BusinessDataServiceHelper.loadSingleFromCache(datasourceId, "tctb_custom_datasource");
        for (DynamicObject row : datasource.getDynamicObjectCollection("entryentity")) {
            String fieldName = row.getString("fieldname");
            for (String state : STATES) {
                if (row.getBoolean(state)) {
                    fieldMap.putIfAbsent(state, fieldName);
                }
            }
            if (row.getLong("accessmap") != 0L) {
                fieldMap.putIfAbsent("accessmap", fieldName);
            }
        }
        return fieldMap;
    }
}
