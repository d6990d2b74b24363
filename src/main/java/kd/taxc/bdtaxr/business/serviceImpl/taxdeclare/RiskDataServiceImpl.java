/*
 * Returns the ids of the risk results for one tax type created within a time range, one
 * single-entry map per result.
 */
package kd.taxc.bdtaxr.business.serviceImpl.taxdeclare;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.business.service.taxdeclare.RiskDataService;

/**
 * 风险结果（tctrc_result：tax 税种, createtime 创建时间）
 */
public class RiskDataServiceImpl implements RiskDataService {

    @Override
    public List<Map<String, String>> queryTctrcResultByTax(String taxType, Date startDate, Date endDate) {
        // Both createtime bounds are inclusive.
        QFilter filter = new QFilter("tax", "=", taxType).and("createtime", ">=", startDate).and("createtime", "<=", endDate);
        // Each map holds only the id, and singletonMap makes it immutable.
        return QueryServiceHelper.query("tctrc_result", "id", filter.toArray()).stream()
                .map(row -> Collections.singletonMap("id", row.getString("id"))).collect(Collectors.toList());
    }
}
