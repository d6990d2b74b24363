// Stand-in for the host platform: column types of a data set.
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.Date;

public class DataType {
    public static final DataType LongType = new DataType("Long");
    public static final DataType IntegerType = new DataType("Integer");
    public static final DataType BigDecimalType = new DataType("BigDecimal");
    public static final DataType StringType = new DataType("String");
    public static final DataType DateType = new DataType("Date");
    public static final DataType BooleanType = new DataType("Boolean");
    public static final DataType AnyType = new DataType("Any");

    private final String name;

    private DataType(String name) {
        this.name = name;
    }

    /** The type of a sample value. */
    public static DataType of(Object v) {
        return v instanceof Long ? LongType : v instanceof Integer ? IntegerType : v instanceof BigDecimal ? BigDecimalType
                : v instanceof String ? StringType : v instanceof Date ? DateType : v instanceof Boolean ? BooleanType : AnyType;
    }

    @Override
    public String toString() {
        return name;
    }
}
