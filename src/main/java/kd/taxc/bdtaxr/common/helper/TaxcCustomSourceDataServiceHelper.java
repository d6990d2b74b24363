/*
 * Sums a numeric field over the rows of a custom data source for given organizations and a period.
 * Both public overloads build an extra filter and pass it to sum. sum reads the data source's
 * field configuration, filters on the configured organization field, lets the rule filter service
 * add period conditions for the access logic, and then adds up the queried values.
 */
package kd.taxc.bdtaxr.common.helper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.dto.RuleTimeFilterDto;
import kd.taxc.bdtaxr.common.util.FilterBuilderUtils;
import kd.taxc.bdtaxr.common.util.RuleConfigUtils;
import kd.taxc.bdtaxr.common.util.string.StringUtil;
import kd.taxc.bdtaxr.mservice.api.ruleEngine.RuleFilterService;
import kd.taxc.bdtaxr.servicehelper.ServiceFactory;

/**
 * 自定义数据源取数汇总：组织字段、日期字段取数据源的配置（RuleConfigUtils），期间按高级配置（accesslogic）
 */
public class TaxcCustomSourceDataServiceHelper {

    /**
     * 单个组织：申报表数据源按单元格（行#列）取数合计，即期间内申报表分录 entryentity 中 cellkey 为 selectKey 的 value 之和
     */
    public static BigDecimal queryBizDataRetSum(Long orgId, Date startDate, Date endDate, Long datasourceId, String selectKey,
                                                String entity, String whereFilter, String accesslogic, Long categoryId) {
        // Wraps the single organization in a one-element list and sums the entry rows' value
        // field, narrowed to the given cell key.
        return sum(Collections.singletonList(orgId), startDate, endDate, datasourceId, "entryentity.value", entity, accesslogic,
                new QFilter("entryentity.cellkey", "=", selectKey));
    }

    /**
     * 多个组织：财报过滤类数据源按金额字段取数合计，条件JSON按该实体转换
     */
    public static BigDecimal queryBizDataRetSum(List<Long> orgIds, Date startDate, Date endDate, Long datasourceId, String selectKey,
                                                String entity, String whereFilter, String accesslogic) {
        // A blank whereFilter yields a null extra filter instead of a built one.
        return sum(orgIds, startDate, endDate, datasourceId, selectKey, entity, accesslogic,
                StringUtil.isBlank(whereFilter) ? null : FilterBuilderUtils.buildFilter(whereFilter, entity));
    }

    private static BigDecimal sum(List<Long> orgIds, Date startDate, Date endDate, Long datasourceId, String field, String entity,
                                  String accesslogic, QFilter filter) {
        Map<String, String> fieldMap = RuleConfigUtils.get(datasourceId);
        List<QFilter> filters = new ArrayList<>();
        filters.add(new QFilter(fieldMap.get("orgstate"), "in", orgIds));
        filters.add(filter);
        // The same filters list goes to the service and becomes an array only afterwards, so any
        // time conditions the service adds to the list take part in the query.
        ServiceFactory.getService(RuleFilterService.class).setRuleConfigTimeFilter(
                new RuleTimeFilterDto(accesslogic, startDate, endDate, filters, null, fieldMap, entity));
        // The reduction starts from zero, so no matching rows give a sum of 0.
        return QueryServiceHelper.query(entity, field, filters.toArray(new QFilter[0])).stream()
                .map(r -> r.getBigDecimal(field)).reduce(BigDecimal.ZERO, BigDecimal::add);
    }
}
