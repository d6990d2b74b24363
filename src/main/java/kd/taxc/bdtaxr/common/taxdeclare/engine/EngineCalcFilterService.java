/*
 * Builds extra filters for rule fetching. getMappingResult finds the data source field that
 * carries an access mapping and loads the mapped values per tax organization. getMappingQfilter
 * turns that result into an in-condition, so it expects getMappingResult's map.
 * getOrgListByRelation widens an organization list with the take organizations from a relation
 * map.
 */
package kd.taxc.bdtaxr.common.taxdeclare.engine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 规则取数的额外映射与组织关系过滤
 */
public class EngineCalcFilterService {

    /**
     * 数据源的额外映射：fieldkey（accessmap 非0的分录的字段）、business（映射类型）、mappingList（税务组织 -> 映射值），
     * 映射值取自 tctb_access_mapping（accessmap、taxorg、business、mappingid）；数据源无映射时为空Map
     */
    public static Map<String, Object> getMappingResult(Long taxCategoryId, Long datasourceId, List<Long> orgIds, Date startDate, Date endDate) {
        Map<String, Object> result = new HashMap<>(4);
        // Only the first entry with a non-zero accessmap is used; later mapped entries are
        // ignored.
        DynamicObject entry = BusinessDataServiceHelper.loadSingleFromCache(datasourceId, "tctb_custom_datasource").getDynamicObjectCollection("entryentity")
                .stream().filter(e -> e.getLong("accessmap") != 0L).findFirst().orElse(null);
        if (entry == null) {
            // With no mapped field the map stays empty, and getMappingQfilter then returns null
            // because fieldkey is missing.
            return result;
        }
        result.put("fieldkey", entry.getString("fieldname"));
        DynamicObjectCollection rows = QueryServiceHelper.query("tctb_access_mapping", "taxorg,business,mappingid",
                new QFilter[]{new QFilter("accessmap", "=", entry.getLong("accessmap")), new QFilter("taxorg", "in", orgIds)});
        // business is taken from the first mapping row only.
        result.put("business", rows.isEmpty() ? null : rows.get(0).getString("business"));
        // Rows are grouped by tax organization, so organizations with no mapping rows have no key.
        result.put("mappingList", rows.stream().collect(Collectors.groupingBy(r -> r.getLong("taxorg"),
                Collectors.mapping(r -> (Object) r.getLong("mappingid"), Collectors.toList()))));
        return result;
    }

    /**
     * 额外映射对应的过滤条件（映射字段 in 映射值）；没有映射字段或映射值时为null
     */
    @SuppressWarnings("unchecked")
    public static QFilter getMappingQfilter(Map<String, Object> mappingResult) {
        String fieldKey = (String) mappingResult.get("fieldkey");
        if (fieldKey == null) {
            return null;
        }
        // Ids from every organization are merged into one list, with duplicates kept.
        List<Object> ids = ((Map<Long, List<Object>>) mappingResult.get("mappingList")).values().stream()
                .flatMap(List::stream).collect(Collectors.toList());
        return ids.isEmpty() ? null : new QFilter(fieldKey, "in", ids);
    }

    /**
     * 按税务组织的组织关系扩展数据源的组织范围：原组织加上其取数组织
     */
    public static List<Long> getOrgListByRelation(Map<String, List<Long>> orgRelationMap, List<Long> orgList, String entryName,
                                                  String entityKey, String orgFieldName) {
        // Works on a copy, so the caller's list is not changed and the original organizations stay
        // first.
        List<Long> orgs = new ArrayList<>(orgList);
        for (Long org : orgList) {
            // Keys are organization ids as text, matching TaxOrgTakeRelationServiceHelper. With
            // orgList [1] and "1" -> [2, 1, 2], the result is [1, 2].
            orgRelationMap.getOrDefault(String.valueOf(org), Collections.emptyList()).stream()
                    .filter(o -> !orgs.contains(o)).forEach(orgs::add);
        }
        return orgs;
    }
}
