/*
 * Loads the take organizations linked to tax organizations for a period, grouped by tax
 * organization id as text.
 */
package kd.taxc.bdtaxr.common.tctb.helper;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class TaxOrgTakeRelationServiceHelper {

    /**
     * 税务组织在期间内的取数组织关系（tctb_org_take_relation：taxorg、takeorg、startdate、enddate，空日期不限）：
     * 税务组织id文本 -> 取数组织
     */
    public static Map<String, List<Long>> getOrgRelationMapByTaxOrgs(List<Long> taxOrgIds, Date startDate, Date endDate) {
        // A relation counts when it overlaps the period: it starts no later than the period end
        // and ends no earlier than the period start. A null bound is left open.
        QFilter[] filters = {new QFilter("taxorg", "in", taxOrgIds),
                new QFilter("startdate", "<=", endDate).or(QFilter.isNull("startdate")),
                new QFilter("enddate", ">=", startDate).or(QFilter.isNull("enddate"))};
        return QueryServiceHelper.query("tctb_org_take_relation", "taxorg,takeorg", filters).stream().collect(Collectors.groupingBy(
                r -> r.getString("taxorg"), Collectors.mapping(r -> r.getLong("takeorg"), Collectors.toList())));
    }
}
