// Stand-in for the host platform: builds a data set row by row.
package kd.bos.algo;

public class DataSetBuilder {
    private final DataSet dataSet;

    DataSetBuilder(RowMeta meta) {
        dataSet = new DataSet(meta);
    }

    public DataSetBuilder append(Object[] row) {
        dataSet.add(row);
        return this;
    }

    public DataSetBuilder append(Row row) {
        return append(row.values());
    }

    public DataSet build() {
        return dataSet.copy();
    }
}
