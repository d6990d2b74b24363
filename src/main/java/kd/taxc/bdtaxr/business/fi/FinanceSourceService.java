/*
 * Fetches rows from a finance data source. It resolves the entity name from the custom datasource
 * id, adds the rule-config period filter for accesslogic and the date range to a copy of the
 * caller's filters, and queries that entity through the fi route. isFinanceSource tells whether an
 * entity is one of the two listed finance entities.
 */
package kd.taxc.bdtaxr.business.fi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.dto.RuleTimeFilterDto;
import kd.taxc.bdtaxr.common.util.RuleConfigUtils;
import kd.taxc.bdtaxr.mservice.api.ruleEngine.RuleFilterService;
import kd.taxc.bdtaxr.servicehelper.ServiceFactory;

/**
 * Plain stand-in: 一体化（财务）数据源取数。一体化数据源是 FINANCE_SOURCES 中的实体；取数即按数据源（tctb_custom_datasource
 * 的 name）查该实体存储的行：调用方的条件加上按高级配置（accesslogic）与数据源日期字段定的期间
 */
public class FinanceSourceService {

    /**
     * Only these two entity names count as finance sources; the match is exact and case-sensitive.
     */
    private static final List<String> FINANCE_SOURCES = Arrays.asList("fi_balance", "fi_voucher");

    public boolean isFinanceSource(String entryName) {
        return FINANCE_SOURCES.contains(entryName);
    }

    public DataSet fetchData(Long taxOrgId, Date startDate, Date endDate, Long tableId, String selectFields,
                             List<QFilter> whereFilter, String accesslogic, Long categoryId) {
        // The datasource row's name is the entity that is queried for data.
        String entity = QueryServiceHelper.queryOne("tctb_custom_datasource", "name", new QFilter[]{new QFilter("id", "=", tableId)}).getString("name");
        // A copy of the caller's list, so filters the time service adds to it apply to this query
        // without changing the caller's whereFilter.
        List<QFilter> filters = new ArrayList<>(whereFilter);
        ServiceFactory.getService(RuleFilterService.class).setRuleConfigTimeFilter(
                new RuleTimeFilterDto(accesslogic, startDate, endDate, filters, null, RuleConfigUtils.get(tableId), entity));
        return QueryServiceHelper.queryDataSet("fi", entity, selectFields, filters.toArray(new QFilter[0]), null);
    }
}
