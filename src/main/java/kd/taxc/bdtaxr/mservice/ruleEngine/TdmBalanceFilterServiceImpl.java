package kd.taxc.bdtaxr.mservice.ruleEngine;

import java.util.Date;
import java.util.List;

import kd.bos.orm.query.QFilter;
import kd.taxc.bdtaxr.mservice.api.ruleEngine.TdmBalanceFilterService;

public class TdmBalanceFilterServiceImpl implements TdmBalanceFilterService {

    @Override
    public List<QFilter> buildBalanceNewFilter(Date startDate, Date endDate, List<QFilter> filters, String selectFields, QFilter extFilter) {
        throw new UnsupportedOperationException("pending");
    }
}
