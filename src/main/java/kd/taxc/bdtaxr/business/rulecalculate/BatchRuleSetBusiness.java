/*
 * Computes grouped aggregates over a data source's rows. calculate resolves the source entity and
 * field names from datasource entries, builds org and date filters from the datasource's marked
 * fields plus any JSON condition, and queries the entity. It then groups the rows by the group
 * fields and applies each field's function (count, max, min, avg, otherwise sum). batchCalculate
 * feeds it from a rule object, and value unwraps a single ungrouped value.
 */
package kd.taxc.bdtaxr.business.rulecalculate;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.util.FilterBuilderUtils;
import kd.taxc.bdtaxr.common.util.RuleConfigUtils;
import kd.taxc.bdtaxr.common.vo.BussinessParamsVo;

/**
 * 批量设置规则计算：每个分组一行，含分组字段值与各字段的计算值
 * Plain stand-in: groups and aggregates the data source's rows in memory (the database would do it).
 * Reads tctb_datasource_entry (id, fieldsubname = entity of the rows, fieldname), tctb_custom_datasource
 * (by id, or by name = that entity; its orgstate/datastate marks) and the entity's rows.
 */
public class BatchRuleSetBusiness {

    /**
     * Numbers compare by decimal value, so 9.5 sorts before 10 even when one is Integer and the
     * other BigDecimal; other values must be mutually Comparable.
     */
    private static final Comparator<Object> ORDER = (a, b) -> a instanceof Number
            ? new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString())) : ((Comparable<Object>) a).compareTo(b);

    /**
     * Each fields entry supplies a function and a field id at the same index, and calculate pairs
     * them by that index.
     */
    public static List<Map<String, Object>> batchCalculate(BussinessParamsVo bussinessParams, DynamicObject rule) {
        List<String> funcs = new ArrayList<>();
        List<Object> fieldIds = new ArrayList<>();
        for (DynamicObject field : rule.getDynamicObjectCollection("fields")) {
            funcs.add(field.getString("func"));
            fieldIds.add(field.get("distinctfield.id"));
        }
        return calculate(bussinessParams, rule.get("datasourcetype.id"), rule.getString("conditionjson"),
                rule.getString("groupfields"), funcs, fieldIds);
    }

    /**
     * 按数据源标记的组织、日期字段及条件过滤字段所在实体的数据，按分组字段（逗号分隔）分组，对各字段求函数值；
     * 无分组字段时总有一行。datasourceId 为空时取名称为该实体的数据源
     */
    public static List<Map<String, Object>> calculate(BussinessParamsVo params, Object datasourceId, String conditionJson,
                                                      String groupFields, List<String> funcs, List<Object> fieldIds) {
        // Entries are keyed by the id's string form, so a Long id from the rule matches
        // String.valueOf(id) below.
        Map<String, DynamicObject> entries = QueryServiceHelper.query("tctb_datasource_entry", "id,fieldsubname,fieldname",
                new QFilter[]{new QFilter("id", "in", fieldIds)}).stream().collect(Collectors.toMap(e -> e.getString("id"), e -> e));
        String entity = null;
        List<String> names = new ArrayList<>();
        // The entity ends up as the fieldsubname of the last field in the list.
        for (Object id : fieldIds) {
            DynamicObject entry = entries.get(String.valueOf(id));
            entity = entry.getString("fieldsubname");
            names.add(entry.getString("fieldname"));
        }
        // With no datasource id, the datasource whose name equals the entity is used; if none
        // exists, no org or date filter is added.
        if (datasourceId == null) {
            DynamicObject ds = QueryServiceHelper.queryOne("tctb_custom_datasource", "id", new QFilter[]{new QFilter("name", "=", entity)});
            datasourceId = ds == null ? null : ds.get("id");
        }
        List<QFilter> filters = new ArrayList<>();
        if (datasourceId != null) {
            // The marks give the entity's org field under orgstate and its date field under
            // datastate.
            Map<String, String> marks = RuleConfigUtils.get(Long.valueOf(datasourceId.toString()));
            if (marks.containsKey("orgstate")) {
                filters.add(new QFilter(marks.get("orgstate"), "=", Long.valueOf(params.getOrgId())));
            }
            if (marks.containsKey("datastate")) {
                // Both date bounds are inclusive.
                filters.add(new QFilter(marks.get("datastate"), ">=", params.getStartDate()));
                filters.add(new QFilter(marks.get("datastate"), "<=", params.getEndDate()));
            }
        }
        if (StringUtils.isNotBlank(conditionJson)) {
            // A null filter from the builder is dropped when the query runs.
            filters.add(FilterBuilderUtils.buildFilter(conditionJson, entity));
        }
        List<String> groups = new ArrayList<>();
        // A null groupFields becomes empty; blank parts are skipped and names trimmed, so " org ,
        // period" gives [org, period].
        for (String g : StringUtils.defaultString(groupFields).split(",")) {
            if (StringUtils.isNotBlank(g)) {
                groups.add(g.trim());
            }
        }
        // The insertion-ordered set puts group fields first and drops a field that is both grouped
        // and aggregated.
        Set<String> select = new LinkedHashSet<>(groups);
        select.addAll(names);
        Map<List<Object>, List<DynamicObject>> grouped = new LinkedHashMap<>();
        // With no grouping, an empty key is seeded so there is always one result row: with no
        // data, count gives 0, sum gives 0 and max, min and avg give null.
        if (groups.isEmpty()) {
            grouped.put(Collections.emptyList(), new ArrayList<>());
        }
        for (DynamicObject row : QueryServiceHelper.query(entity, String.join(",", select), filters.stream().filter(Objects::nonNull).toArray(QFilter[]::new))) {
            // Keys are lists of group values, and lists compare by content, so rows with equal
            // values share a group.
            List<Object> key = groups.stream().map(row::get).collect(Collectors.toList());
            grouped.computeIfAbsent(key, k -> new ArrayList<>()).add(row);
        }
        List<Map<String, Object>> result = new ArrayList<>();
        grouped.forEach((key, rows) -> {
            Map<String, Object> out = new LinkedHashMap<>();
            for (int i = 0; i < groups.size(); i++) {
                out.put(groups.get(i), dbValue(key.get(i)));
            }
            for (int i = 0; i < names.size(); i++) {
                String name = names.get(i);
                // Nulls are removed first, so count counts only non-null values and avg divides by
                // that count.
                out.put(name, dbValue(aggregate(funcs.get(i), rows.stream().map(r -> r.get(name)).filter(Objects::nonNull).collect(Collectors.toList()))));
            }
            result.add(out);
        });
        return result;
    }

    /** 无分组且只有一个字段时为该字段的值，否则为各分组行 */
    public static Object value(List<Map<String, Object>> rows) {
        // With grouping, even one group has at least two entries (group plus field), so the list
        // is returned.
        return rows.size() == 1 && rows.get(0).size() == 1 ? rows.get(0).values().iterator().next() : rows;
    }

    private static Object aggregate(String func, List<Object> values) {
        // Function names match in any case; any name other than count, max, min or avg, including
        // sum, falls to summing.
        switch (func.toLowerCase()) {
            case "count":
                return (long) values.size();
            case "max":
                return values.stream().max(ORDER).orElse(null);
            case "min":
                return values.stream().min(ORDER).orElse(null);
            default:
                // Values are parsed from their string form, so a non-numeric value throws
                // NumberFormatException.
                BigDecimal sum = values.stream().map(v -> new BigDecimal(v.toString())).reduce(BigDecimal.ZERO, BigDecimal::add);
                if (!"avg".equalsIgnoreCase(func)) {
                    return sum;
                }
                // Example: 1, 2 and 2 sum to 5, and 5 / 3 gives 1.67 (two decimals, half up).
                return values.isEmpty() ? null : sum.divide(BigDecimal.valueOf(values.size()), 2, RoundingMode.HALF_UP);
        }
    }

    /** 日期按数据库返回的 Timestamp 给出 */
    private static Object dbValue(Object v) {
        // Timestamp is a subclass of Date, so values that are already Timestamps pass through
        // unchanged.
        return v instanceof Date && !(v instanceof Timestamp) ? new Timestamp(((Date) v).getTime()) : v;
    }
}
