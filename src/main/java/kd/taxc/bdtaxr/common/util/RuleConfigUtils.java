/*
 * Reads a custom data source's field configuration and works out fetch periods. get scans the
 * entry rows to find which field plays the organization, date, year, month and mapping roles.
 * period turns an advanced configuration code into start and end dates.
 */
package kd.taxc.bdtaxr.common.util;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.bdtaxr.common.enums.RuleConfigEnum;

/**
 * 自定义数据源 tctb_custom_datasource 的字段配置
 */
public class RuleConfigUtils {

    private static final String[] STATES = {"orgstate", "datastate", "yearstate", "monthstate"};

    /**
     * 标记 -> 字段名：orgstate（组织）、datastate（日期）、yearstate（年）、monthstate（月）取勾选该标记的第一行，
     * accessmap 取有映射的第一行；未标记的键不出现
     */
    public static Map<String, String> get(Long datasourceId) {
        Map<String, String> fieldMap = new HashMap<>(8);
        DynamicObject datasource = BusinessDataServiceHelper.loadSingleFromCache(datasourceId, "tctb_custom_datasource");
        for (DynamicObject row : datasource.getDynamicObjectCollection("entryentity")) {
            String fieldName = row.getString("fieldname");
            for (String state : STATES) {
                // putIfAbsent keeps the first row for each role, and one row may fill several
                // roles.
                if (row.getBoolean(state)) {
                    fieldMap.putIfAbsent(state, fieldName);
                }
            }
            if (row.getLong("accessmap") != 0L) {
                fieldMap.putIfAbsent("accessmap", fieldName);
            }
        }
        return fieldMap;
    }

    /**
     * 高级配置对应的取数期间 {起, 止}：上期期末数取上一个等长期间，本年累计从1月1日起，其余为本期
     */
    public static Date[] period(String advancedconf, Date start, Date end) {
        Calendar from = Calendar.getInstance();
        from.setTime(start);
        if (RuleConfigEnum.SQQMS.getRuleConfigCode().equals(advancedconf)) {
            Calendar to = Calendar.getInstance();
            to.setTime(end);
            // Counts months inclusively: month 4 to month 6 of one year gives 6 - 4 + 1 = 3.
            int months = (to.get(Calendar.YEAR) - from.get(Calendar.YEAR)) * 12 + to.get(Calendar.MONTH) - from.get(Calendar.MONTH) + 1;
            // The end becomes the day before the start, and the start moves back by the same
            // count, so months 4 to 6 map to month 1 through the last day of month 3.
            to.setTime(start);
            to.add(Calendar.DATE, -1);
            from.add(Calendar.MONTH, -months);
            return new Date[]{from.getTime(), to.getTime()};
        }
        if (RuleConfigEnum.BNLJ.getRuleConfigCode().equals(advancedconf)) {
            // Moves the start to the first day of its year, keeping the year and the time of day;
            // the end is unchanged.
            from.set(Calendar.DAY_OF_YEAR, 1);
        }
        return new Date[]{from.getTime(), end};
    }
}
