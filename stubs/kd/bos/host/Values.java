// Stand-in for the host platform: value conversion and comparison of the in-memory store.
package kd.bos.host;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

public final class Values {
    private static final String[] DATE_FORMATS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd"};

    private Values() {
    }

    public static Object convert(String kind, Object v) {
        if (v == null || v instanceof DynamicObject) {
            return v;
        }
        if ("".equals(v) && !kind.startsWith("text")) {
            return null;
        }
        switch (kind) {
            case "long":
                return toLong(v);
            case "int":
                return (int) toLong(v);
            case "decimal":
                return toDecimal(v);
            case "date":
                return toDate(v);
            case "boolean":
                return toBool(v);
            case "text":
            case "textarea":
                return toStr(v);
            default:
                return v instanceof Integer ? Long.valueOf((Integer) v) : v;
        }
    }

    public static String toStr(Object v) {
        if (v == null) {
            return null;
        }
        if (v instanceof DynamicObject) {
            return toStr(((DynamicObject) v).getPkValue());
        }
        if (v instanceof BigDecimal) {
            return ((BigDecimal) v).toPlainString();
        }
        if (v instanceof Date) {
            return new SimpleDateFormat(DATE_FORMATS[0]).format((Date) v);
        }
        return v.toString();
    }

    public static long toLong(Object v) {
        if (v instanceof DynamicObject) {
            return toLong(((DynamicObject) v).getPkValue());
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? 1 : 0;
        }
        BigDecimal d = toDecimal(v);
        return d == null ? 0L : d.longValueExact();
    }

    public static boolean toBool(Object v) {
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v instanceof Number) {
            return ((Number) v).doubleValue() != 0;
        }
        return v != null && ("true".equalsIgnoreCase(v.toString().trim()) || "1".equals(v.toString().trim()));
    }

    public static BigDecimal toDecimal(Object v) {
        if (v == null || v instanceof String && ((String) v).trim().isEmpty()) {
            return null;
        }
        if (v instanceof BigDecimal) {
            return (BigDecimal) v;
        }
        if (v instanceof Date) {
            return BigDecimal.valueOf(((Date) v).getTime());
        }
        return new BigDecimal(v.toString().trim());
    }

    public static Date toDate(Object v) {
        if (v == null || v instanceof Date) {
            return (Date) v;
        }
        if (v instanceof Number) {
            return new Date(((Number) v).longValue());
        }
        String s = v.toString().trim();
        for (String f : DATE_FORMATS) {
            try {
                SimpleDateFormat fmt = new SimpleDateFormat(f);
                fmt.setLenient(false);
                if (s.length() == f.replace("'", "").length()) {
                    return fmt.parse(s);
                }
            } catch (ParseException e) {
                // next format
            }
        }
        throw new IllegalArgumentException("not a date: " + s);
    }

    public static boolean isDateText(Object v) {
        return v instanceof String && ((String) v).matches("\\d{4}-\\d{2}-\\d{2}([ T]\\d{2}:\\d{2}:\\d{2})?");
    }

    /** Numbers by value, dates as dates, ids of referenced objects, else text. */
    public static int compare(Object a, Object b) {
        a = a instanceof DynamicObject ? ((DynamicObject) a).getPkValue() : a;
        b = b instanceof DynamicObject ? ((DynamicObject) b).getPkValue() : b;
        if (a instanceof Date || b instanceof Date) {
            return toDate(a).compareTo(toDate(b));
        }
        if (a instanceof Boolean || b instanceof Boolean) {
            return Boolean.compare(toBool(a), toBool(b));
        }
        if (a instanceof Number || b instanceof Number) {
            try {
                return toDecimal(a).compareTo(toDecimal(b));
            } catch (NumberFormatException e) {
                return a.toString().compareTo(b.toString());
            }
        }
        return a.toString().compareTo(b.toString());
    }

    public static boolean eq(Object a, Object b) {
        if (a == null || b == null) {
            return a == b;
        }
        return compare(a, b) == 0;
    }

    public static boolean in(Object a, Object list) {
        Collection<?> c = list instanceof Collection ? (Collection<?>) list
                : list instanceof Object[] ? java.util.Arrays.asList((Object[]) list) : java.util.Collections.singleton(list);
        for (Object o : c) {
            if (eq(a, o)) {
                return true;
            }
        }
        return false;
    }
}
