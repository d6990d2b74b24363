package kd.taxc.bdtaxr.common.taxdeclare.engine;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;

/**
 * 规则取数的额外映射与组织关系过滤
 */
public class EngineCalcFilterService {

    /**
     * 数据源的额外映射：fieldkey（映射字段）、business（映射类型）、mappingList（税务组织 -> 映射值）
     */
    public static Map<String, Object> getMappingResult(Long taxCategoryId, Long datasourceId, List<Long> orgIds, Date startDate, Date endDate) {
        throw new UnsupportedOperationException("pending");
    }

    /**
     * 额外映射对应的过滤条件；没有映射字段时为null
     */
    public static QFilter getMappingQfilter(Map<String, Object> mappingResult) {
        throw new UnsupportedOperationException("pending");
    }

    /**
     * 按税务组织的组织关系扩展数据源的组织范围
     */
    public static List<Long> getOrgListByRelation(Map<String, List<Long>> orgRelationMap, List<Long> orgList, String entryName,
                                                  String entityKey, String orgFieldName) {
        throw new UnsupportedOperationException("pending");
    }
}
