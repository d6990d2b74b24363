// Stand-in for the host platform: one row of a data set.
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.host.Values;

public class Row {
    private final RowMeta meta;
    private final Object[] values;

    public Row(RowMeta meta, Object[] values) {
        this.meta = meta;
        this.values = values;
    }

    public Object get(String name) {
        return values[meta.getFieldIndex(name)];
    }

    public String getString(String name) {
        return Values.toStr(get(name));
    }

    public BigDecimal getBigDecimal(String name) {
        return Values.toDecimal(get(name));
    }

    public Long getLong(String name) {
        return get(name) == null ? null : Values.toLong(get(name));
    }

    public Date getDate(String name) {
        return Values.toDate(get(name));
    }

    public Boolean getBoolean(String name) {
        return get(name) == null ? null : Values.toBool(get(name));
    }

    Object[] values() {
        return values;
    }
}
