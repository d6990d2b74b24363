/*
 * Builds the period conditions for the monthly balance table, whose rows are keyed by a
 * month-start period date. Which months are fetched depends on whether the selected columns
 * include the opening or the closing balance.
 */
package kd.taxc.bdtaxr.mservice.ruleEngine;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import kd.bos.orm.query.QFilter;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.bdtaxr.mservice.api.ruleEngine.TdmBalanceFilterService;

public class TdmBalanceFilterServiceImpl implements TdmBalanceFilterService {

    /**
     * 余额表按月一行（period 为月初）：期初余额列取期间首月，期末余额列取期间末月，其余列取期间内各月
     */
    @Override
    public List<QFilter> buildBalanceNewFilter(Date startDate, Date endDate, List<QFilter> filters, String selectFields, QFilter extFilter) {
        // A copy is made, so the caller's filter list is left unchanged.
        List<QFilter> qFilters = new ArrayList<>(filters);
        // These are substring checks, so any selected field whose name contains beginlocal or
        // endlocal counts.
        boolean begin = selectFields.contains("beginlocal");
        boolean end = selectFields.contains("endlocal");
        Calendar from = Calendar.getInstance();
        // Example with 2024-01-15..2024-03-20. With only beginlocal, the range is
        // 2024-01-01..2024-01-15. With only endlocal, it is 2024-03-01..2024-03-20. With both or
        // neither, it is 2024-01-01..2024-03-20.
        from.setTime(end && !begin ? endDate : startDate);
        // Moving back to the 1st is needed because the rows sit on month starts. Without it, a
        // mid-month start would miss its own month.
        from.set(Calendar.DAY_OF_MONTH, 1);
        Date to = begin && !end ? startDate : endDate;
        qFilters.add(new QFilter("period", ">=", DateUtils.getDayFirst(from.getTime())));
        qFilters.add(new QFilter("period", "<=", DateUtils.getDayLast(to)));
        if (extFilter != null) {
            qFilters.add(extFilter);
        }
        return qFilters;
    }
}
