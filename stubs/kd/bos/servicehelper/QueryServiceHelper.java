// Stand-in for the host platform: read-only queries over the in-memory store.
package kd.bos.servicehelper;

import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Field;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {
    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        return query(entityName, selectFields, filters, null);
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters, String orderBy) {
        DynamicObjectCollection rows = new DynamicObjectCollection(new DynamicObjectType(entityName, true), null);
        for (Map<String, Object> m : Store.select(entityName, selectFields, filters, orderBy)) {
            DynamicObject o = new DynamicObject(rows.getDynamicObjectType());
            o.values().putAll(m);
            rows.add(o);
        }
        return rows;
    }

    public static DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = query(entityName, selectFields, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static boolean exists(String entityName, QFilter[] filters) {
        return !Store.select(entityName, "id", filters, null).isEmpty();
    }

    /**
     * algoKey is ignored in this stub.
     */
    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBy) {
        // "entity.field" of the queried entity itself names its own field (column "field")
        selectFields = selectFields.replaceAll("(^|,)\\s*" + java.util.regex.Pattern.quote(entityName) + "\\.", "$1");
        List<Map<String, Object>> rows = Store.select(entityName, selectFields, filters, orderBy);
        List<String[]> items = Store.items(selectFields);
        Field[] fields = new Field[items.size()];
        for (int i = 0; i < fields.length; i++) {
            String name = items.get(i)[1];
            Object sample = rows.stream().map(m -> m.get(name)).filter(v -> v != null).findFirst().orElse(null);
            fields[i] = new Field(name, kd.bos.algo.DataType.of(sample));
        }
        DataSet ds = new DataSet(new RowMeta(fields));
        for (Map<String, Object> m : rows) {
            ds.add(items.stream().map(i -> m.get(i[1])).toArray());
        }
        return ds;
    }
}
