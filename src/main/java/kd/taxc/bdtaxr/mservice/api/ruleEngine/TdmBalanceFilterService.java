package kd.taxc.bdtaxr.mservice.api.ruleEngine;

import java.util.Date;
import java.util.List;

import kd.bos.orm.query.QFilter;

/**
 * tdm_balance_new 取数条件
 */
public interface TdmBalanceFilterService {

    /**
     * 由期间与已有条件构造余额表的过滤条件；extFilter 为附加条件，可为空
     */
    List<QFilter> buildBalanceNewFilter(Date startDate, Date endDate, List<QFilter> filters, String selectFields, QFilter extFilter);
}
