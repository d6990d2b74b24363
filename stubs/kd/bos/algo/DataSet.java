// Stand-in for the host platform: an in-memory data set read once from start to end.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class DataSet implements Iterable<Row>, Iterator<Row>, AutoCloseable {
    private final RowMeta meta;
    private final List<Object[]> rows = new ArrayList<>();
    private int cursor;

    public DataSet(RowMeta meta) {
        this.meta = meta;
    }

    public void add(Object[] row) {
        rows.add(row);
    }

    public RowMeta getRowMeta() {
        return meta;
    }

    @Override
    public boolean hasNext() {
        return cursor < rows.size();
    }

    @Override
    public Row next() {
        return new Row(meta, rows.get(cursor++));
    }

    @Override
    public Iterator<Row> iterator() {
        return this;
    }

    public boolean isEmpty() {
        return !hasNext();
    }

    /** The rows not yet read, as a new data set. */
    public DataSet copy() {
        DataSet ds = new DataSet(meta);
        rows.subList(cursor, rows.size()).forEach(ds::add);
        return ds;
    }

    public DataSet distinct() {
        DataSet ds = new DataSet(meta);
        for (Object[] r : rows.subList(cursor, rows.size())) {
            if (ds.rows.stream().noneMatch(x -> Arrays.equals(x, r))) {
                ds.add(r);
            }
        }
        return ds;
    }

    @Override
    public void close() {
        cursor = rows.size();
    }
}
