/*
 * Narrows a rule's fetch period from its advanced config and writes the result back into the DTO.
 * It then appends period conditions to the DTO's filter list in place, so that list must be
 * mutable. The filters use a date field when the field map names one. Otherwise they use separate
 * year and month fields.
 */
package kd.taxc.bdtaxr.mservice.ruleEngine;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;
import kd.taxc.bdtaxr.common.dto.RuleTimeFilterDto;
import kd.taxc.bdtaxr.common.enums.RuleConfigEnum;
import kd.taxc.bdtaxr.common.util.RuleConfigUtils;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.bdtaxr.mservice.api.ruleEngine.RuleFilterService;

public class RuleFilterServiceImpl implements RuleFilterService {

    @Override
    public void setRuleConfigTimeFilter(RuleTimeFilterDto dto) {
        // 合计：不按期间过滤
        if (RuleConfigEnum.TOTAL.getRuleConfigCode().equals(dto.getAdvancedconf())) {
            return;
        }
        // The two-element array holds the base period, with the start at index 0 and the end at
        // index 1. The steps below change it in place.
        Date[] period = RuleConfigUtils.period(dto.getAdvancedconf(), dto.getStartdate(), dto.getEnddate());
        // 期初余额取期间首月，期末余额取期间末月（不超出期间）
        Calendar month = Calendar.getInstance();
        if (RuleConfigEnum.QCYE.getRuleConfigCode().equals(dto.getAdvancedconf())) {
            month.setTime(period[0]);
            // Opening balance: the end moves back to the last day of the start month. For example,
            // 2024-01-15..2024-03-31 becomes 2024-01-15..2024-01-31. If the period ends earlier in
            // that month, the end is kept.
            month.set(Calendar.DAY_OF_MONTH, month.getActualMaximum(Calendar.DAY_OF_MONTH));
            period[1] = month.getTime().before(period[1]) ? month.getTime() : period[1];
        } else if (RuleConfigEnum.QMYE.getRuleConfigCode().equals(dto.getAdvancedconf())) {
            month.setTime(period[1]);
            month.set(Calendar.DAY_OF_MONTH, 1);
            // Closing balance: the start moves up to the 1st of the end month. For example,
            // 2024-01-15..2024-03-31 becomes 2024-03-01..2024-03-31.
            period[0] = month.getTime().after(period[0]) ? month.getTime() : period[0];
        }
        // The adjusted dates are written back before any filter is built, so the caller sees them
        // even when the field map names no date or year field.
        dto.setStartdate(period[0]);
        dto.setEnddate(period[1]);
        Map<String, String> fieldMap = dto.getFieldMap();
        List<QFilter> filters = dto.getFilterList();
        String dateField = fieldMap.get("datastate");
        if (dateField != null) {
            // Whole days on both ends: the start from 00:00:00.000 and the end up to 23:59:59.999.
            filters.add(new QFilter(dateField, ">=", DateUtils.getDayFirst(period[0])));
            filters.add(new QFilter(dateField, "<=", DateUtils.getDayLast(period[1])));
        } else if (fieldMap.get("yearstate") != null) {
            // 无日期字段时按年、月字段：取截止年度，月份从期间起（跨年从1月起）到期间止
            Calendar from = Calendar.getInstance();
            Calendar to = Calendar.getInstance();
            from.setTime(period[0]);
            to.setTime(period[1]);
            // Only the end year is filtered. For 2023-11-01..2024-02-29, the year is 2024 and the
            // months are 1..2. For 2024-03-01..2024-05-31, the months are 3..5. Without a month
            // field, the whole end year matches.
            int year = to.get(Calendar.YEAR);
            filters.add(new QFilter(fieldMap.get("yearstate"), "=", year));
            String monthField = fieldMap.get("monthstate");
            if (monthField != null) {
                filters.add(new QFilter(monthField, ">=", from.get(Calendar.YEAR) == year ? from.get(Calendar.MONTH) + 1 : 1));
                filters.add(new QFilter(monthField, "<=", to.get(Calendar.MONTH) + 1));
            }
        }
    }
}
