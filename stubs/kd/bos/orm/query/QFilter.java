// Stand-in for the host platform: a query condition, evaluated against rows of the in-memory store.
package kd.bos.orm.query;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import kd.bos.host.Values;

public class QFilter implements Serializable {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> ands = new ArrayList<>();
    private final List<QFilter> ors = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public static QFilter isNotNull(String property) {
        return new QFilter(property, "is not null", null);
    }

    public static QFilter isNull(String property) {
        return new QFilter(property, "is null", null);
    }

    public QFilter and(QFilter filter) {
        if (filter != null) {
            ands.add(filter);
        }
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        if (filter != null) {
            ors.add(filter);
        }
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    /** The parts that this filter and-joins, each without its own and-parts. */
    public QFilter[] recombine() {
        List<QFilter> parts = new ArrayList<>();
        parts.add(new QFilter(property, cp, value));
        for (QFilter f : ands) {
            parts.addAll(List.of(f.recombine()));
        }
        return parts.toArray(new QFilter[0]);
    }

    public String getProperty() {
        return property;
    }

    public Object getValue() {
        return value;
    }

    /** For the stand-in: the properties this filter reads. */
    public void collectProperties(List<String> out) {
        out.add(property);
        ands.forEach(f -> f.collectProperties(out));
        ors.forEach(f -> f.collectProperties(out));
    }

    /** For the stand-in: evaluates the filter with a resolver of property paths. */
    public boolean test(Function<String, Object> row) {
        boolean own = compare(row.apply(property));
        for (QFilter f : ands) {
            own = own && f.test(row);
        }
        for (QFilter f : ors) {
            own = own || f.test(row);
        }
        return own;
    }

    private boolean compare(Object v) {
        switch (cp) {
            case "=":
                return Values.eq(v, value);
            case "!=":
            case "<>":
                return v != null && !Values.eq(v, value);
            case ">":
                return v != null && value != null && Values.compare(v, value) > 0;
            case ">=":
                return v != null && value != null && Values.compare(v, value) >= 0;
            case "<":
                return v != null && value != null && Values.compare(v, value) < 0;
            case "<=":
                return v != null && value != null && Values.compare(v, value) <= 0;
            case "in":
                return Values.in(v, value);
            case "not in":
                return v != null && !Values.in(v, value);
            case "like":
                // "%" becomes ".*" and the rest of the pattern is read as a Java regex, so "_" is
                // not a single-character wildcard, and characters such as "." or "(" keep their
                // regex meaning, unlike SQL LIKE.
                return v != null && v.toString().matches(value.toString().replace("%", ".*"));
            case "is null":
                return v == null || "".equals(v);
            case "is not null":
                return v != null && !"".equals(v);
            default:
                throw new IllegalArgumentException("compare type " + cp);
        }
    }

    @Override
    public String toString() {
        return property + " " + cp + " " + value + (ands.isEmpty() ? "" : " and " + ands) + (ors.isEmpty() ? "" : " or " + ors);
    }
}
