// Stand-in for the host platform: an entity data object in the in-memory store (see kd.bos.host.Store).
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.exception.KDBizException;
import kd.bos.host.Store;
import kd.bos.host.Values;

public class DynamicObject {
    private final DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();
    private Object parent;

    public DynamicObject() {
        this(new DynamicObjectType("", true));
    }

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
        for (DynamicProperty p : type.getProperties().values()) {
            if ("entry".equals(p.getKind())) {
                values.put(p.getName(), new DynamicObjectCollection((DynamicObjectType) p.getTarget(), this));
            } else if (p.getKind().startsWith("text")) {
                values.put(p.getName(), "");
            }
        }
    }

    /** The stored values by property name; for the stand-in's own use. */
    public Map<String, Object> values() {
        return values;
    }

    public Object get(String path) {
        if (values.containsKey(path)) {
            return values.get(path);
        }
        int dot = path.indexOf('.');
        if (dot < 0) {
            return null;
        }
        String head = path.substring(0, dot);
        String rest = path.substring(dot + 1);
        DynamicObject ref = getDynamicObject(head);
        if (ref == null) {
            return "id".equals(rest) && !(values.get(head) instanceof DynamicObjectCollection) ? values.get(head) : null;
        }
        return ref.get(rest);
    }

    public void set(String name, Object value) {
        DynamicProperty p = type.getProperty(name);
        if (p == null) {
            if (!type.isLoose()) {
                throw new KDBizException(String.format("实体%s不存在属性%s", type.getName(), name));
            }
            values.put(name, value);
            return;
        }
        if ("entry".equals(p.getKind())) {
            DynamicObjectCollection col = getDynamicObjectCollection(name);
            col.clear();
            if (value instanceof List) {
                for (Object o : (List<?>) value) {
                    col.add(o instanceof DynamicObject ? (DynamicObject) o : Store.toObject((DynamicObjectType) p.getTarget(), (Map<?, ?>) o));
                }
            }
            return;
        }
        values.put(name, Values.convert(p.getKind(), value));
    }

    public String getString(String p) {
        return Values.toStr(get(p));
    }

    public long getLong(String p) {
        return Values.toLong(get(p));
    }

    public boolean getBoolean(String p) {
        return Values.toBool(get(p));
    }

    public BigDecimal getBigDecimal(String p) {
        BigDecimal d = Values.toDecimal(get(p));
        return d == null ? BigDecimal.ZERO : d;
    }

    public Date getDate(String p) {
        return Values.toDate(get(p));
    }

    public DynamicObject getDynamicObject(String p) {
        Object v = get(p);
        if (v instanceof DynamicObject) {
            return (DynamicObject) v;
        }
        if (v instanceof Map) {
            DynamicObject o = Store.toObject(new DynamicObjectType(p, true), (Map<?, ?>) v);
            values.put(p, o);
            return o;
        }
        DynamicProperty prop = type.getProperty(p);
        if (v == null || "".equals(v) || prop == null || !"ref".equals(prop.getKind())) {
            return null;
        }
        return Store.find((String) prop.getTarget(), v);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object v = values.get(name);
        if (v instanceof DynamicObjectCollection) {
            return (DynamicObjectCollection) v;
        }
        DynamicObjectCollection col = new DynamicObjectCollection(new DynamicObjectType(name, true), this);
        if (v instanceof List) {
            for (Object o : (List<?>) v) {
                col.add(Store.toObject(col.getDynamicObjectType(), (Map<?, ?>) o));
            }
        }
        values.put(name, col);
        return col;
    }

    public boolean containsProperty(String name) {
        return type.getProperties().containsKey(name) || type.isLoose() && values.containsKey(name);
    }

    public Object getParent() {
        return parent;
    }

    public void setParent(Object parent) {
        this.parent = parent;
    }

    public Object getPkValue() {
        return values.get("id");
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }
}
