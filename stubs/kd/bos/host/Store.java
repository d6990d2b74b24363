// Stand-in for the host platform: the in-memory entity store with its metadata (resource metadata/entities.json),
// the query engine behind QueryServiceHelper and BusinessDataServiceHelper, and the snapshots that TX rollback restores.
package kd.bos.host;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.TextAreaProp;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;

public final class Store {
    private static final Map<String, MainEntityType> DECLARED = new HashMap<>();
    private static final Map<String, MainEntityType> SEEDED = new HashMap<>();
    private static Map<String, List<DynamicObject>> tables = new LinkedHashMap<>();
    private static final AtomicLong IDS = new AtomicLong(1_000_000_000L);

    static {
        try (InputStream in = Store.class.getClassLoader().getResourceAsStream("metadata/entities.json")) {
            JSONObject all = in == null ? new JSONObject() : JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            for (String entity : all.keySet()) {
                MainEntityType t = new MainEntityType(entity, false);
                declare(t, all.getJSONObject(entity));
                DECLARED.put(entity, t);
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private Store() {
    }

    private static void declare(DynamicObjectType t, JSONObject fields) {
        t.getProperties().put("id", new DynamicProperty("id", "long", null));
        for (String f : fields.keySet()) {
            Object spec = fields.get(f);
            if (spec instanceof JSONObject) {
                DynamicObjectType entry = new DynamicObjectType(f, false);
                entry.getProperties().put("seq", new DynamicProperty("seq", "int", null));
                declare(entry, (JSONObject) spec);
                t.getProperties().put(f, new DynamicProperty(f, "entry", entry));
                continue;
            }
            String[] kind = spec.toString().split(":", 2);
            t.getProperties().put(f, "textarea".equals(kind[0]) ? new TextAreaProp(f, Long.parseLong(kind[1]))
                    : new DynamicProperty(f, kind[0], kind.length > 1 ? kind[1] : null));
        }
    }

    public static synchronized MainEntityType type(String entity) {
        MainEntityType t = DECLARED.containsKey(entity) ? DECLARED.get(entity) : SEEDED.get(entity);
        if (t == null) {
            throw new KDBizException(String.format("实体%s的元数据不存在", entity));
        }
        return t;
    }

    public static synchronized boolean isDeclared(String entity) {
        return DECLARED.containsKey(entity) || SEEDED.containsKey(entity);
    }

    public static long newId() {
        return IDS.incrementAndGet();
    }

    /** Builds an object of the type from plain JSON values (dates from text, entries from lists). */
    public static DynamicObject toObject(DynamicObjectType type, Map<?, ?> row) {
        DynamicObject o = new DynamicObject(type);
        for (Map.Entry<?, ?> e : row.entrySet()) {
            String k = e.getKey().toString();
            Object v = e.getValue();
            if (type.isLoose() && !type.getProperties().containsKey(k)) {
                if (v instanceof List) {
                    type.getProperties().put(k, new DynamicProperty(k, "entry", new DynamicObjectType(k, true)));
                } else {
                    type.getProperties().put(k, new DynamicProperty(k, "any", null));
                }
            }
            if (type.isLoose() && !(v instanceof List)) {
                v = v instanceof Integer ? Long.valueOf((Integer) v) : Values.isDateText(v) ? Values.toDate(v) : v;
                o.values().put(k, v instanceof Map ? toObject(new DynamicObjectType(k, true), (Map<?, ?>) v) : v);
            } else {
                o.set(k, v);
            }
        }
        return o;
    }

    /** Seeds rows of an entity; an entity that is not declared takes its properties from its rows. */
    public static synchronized void seed(String entity, List<?> rows) {
        DynamicObjectType t = DECLARED.containsKey(entity) ? DECLARED.get(entity) : SEEDED.computeIfAbsent(entity, e -> new MainEntityType(e, true));
        List<DynamicObject> table = tables.computeIfAbsent(entity, e -> new ArrayList<>());
        for (Object row : rows) {
            DynamicObject o = toObject(t, (Map<?, ?>) row);
            assignIds(o);
            table.add(o);
        }
    }

    private static void assignIds(DynamicObject o) {
        if (Values.toLong(o.getPkValue()) == 0L) {
            o.values().put("id", newId());
        }
        for (Object v : o.values().values()) {
            if (v instanceof DynamicObjectCollection) {
                int seq = 1;
                for (DynamicObject e : (DynamicObjectCollection) v) {
                    assignIds(e);
                    if (e.getDataEntityType().getProperties().containsKey("seq") && e.get("seq") == null) {
                        e.values().put("seq", seq);
                    }
                    seq++;
                }
            }
        }
    }

    public static DynamicObject copy(DynamicObject src) {
        DynamicObject o = new DynamicObject(src.getDataEntityType());
        for (Map.Entry<String, Object> e : src.values().entrySet()) {
            Object v = e.getValue();
            if (v instanceof DynamicObjectCollection) {
                DynamicObjectCollection col = o.getDynamicObjectCollection(e.getKey());
                col.clear();
                for (DynamicObject row : (DynamicObjectCollection) v) {
                    col.add(copy(row));
                }
            } else {
                o.values().put(e.getKey(), v instanceof DynamicObject ? copy((DynamicObject) v) : v);
            }
        }
        return o;
    }

    public static synchronized List<DynamicObject> rows(String entity) {
        return new ArrayList<>(tables.getOrDefault(entity, new ArrayList<>()));
    }

    public static DynamicObject find(String entity, Object pk) {
        for (DynamicObject o : rows(entity)) {
            if (Values.eq(o.getPkValue(), pk)) {
                return copy(o);
            }
        }
        return null;
    }

    public static synchronized void save(DynamicObject o) {
        assignIds(o);
        List<DynamicObject> table = tables.computeIfAbsent(o.getDataEntityType().getName(), e -> new ArrayList<>());
        table.removeIf(r -> Values.eq(r.getPkValue(), o.getPkValue()));
        table.add(copy(o));
    }

    public static synchronized int delete(String entity, QFilter[] filters) {
        List<DynamicObject> table = tables.getOrDefault(entity, new ArrayList<>());
        int before = table.size();
        table.removeIf(r -> matches(r, filters));
        return before - table.size();
    }

    public static synchronized Map<String, List<DynamicObject>> snapshot() {
        Map<String, List<DynamicObject>> s = new LinkedHashMap<>();
        tables.forEach((k, v) -> {
            List<DynamicObject> l = new ArrayList<>();
            v.forEach(o -> l.add(copy(o)));
            s.put(k, l);
        });
        return s;
    }

    public static synchronized void restore(Map<String, List<DynamicObject>> s) {
        tables = s;
    }

    public static synchronized void clear() {
        tables = new LinkedHashMap<>();
        SEEDED.clear();
    }

    /** The store as plain JSON values: entity -> rows. */
    public static Map<String, Object> dump() {
        Map<String, Object> out = new LinkedHashMap<>();
        snapshot().forEach((k, v) -> {
            List<Object> l = new ArrayList<>();
            v.forEach(o -> l.add(plain(o)));
            out.put(k, l);
        });
        return out;
    }

    private static Object plain(Object v) {
        if (v instanceof DynamicObjectCollection) {
            List<Object> l = new ArrayList<>();
            ((DynamicObjectCollection) v).forEach(o -> l.add(plain(o)));
            return l;
        }
        if (v instanceof DynamicObject) {
            Map<String, Object> m = new LinkedHashMap<>();
            ((DynamicObject) v).values().forEach((k, x) -> m.put(k, x instanceof DynamicObject ? ((DynamicObject) x).getPkValue() : plain(x)));
            return m;
        }
        return v instanceof java.util.Date ? Values.toStr(v) : v;
    }

    // ---- queries ----

    /** The entries of the entity that the paths name by their first segment. */
    private static Set<String> entriesOf(DynamicObjectType t, List<String> paths) {
        Set<String> entries = new LinkedHashSet<>();
        for (String p : paths) {
            String head = p.split("\\.")[0];
            if (p.contains(".") && t.getEntryType(head) != null) {
                entries.add(head);
            }
        }
        return entries;
    }

    /** One resolver per combination of the row with one row of each named entry (a left join). */
    private static List<Function<String, Object>> expand(DynamicObject row, Set<String> entries) {
        List<Map<String, DynamicObject>> combos = new ArrayList<>();
        combos.add(new HashMap<>());
        for (String entry : entries) {
            List<Map<String, DynamicObject>> next = new ArrayList<>();
            for (Map<String, DynamicObject> c : combos) {
                DynamicObjectCollection col = row.getDynamicObjectCollection(entry);
                if (col.isEmpty()) {
                    next.add(c);
                }
                for (DynamicObject e : col) {
                    Map<String, DynamicObject> m = new HashMap<>(c);
                    m.put(entry, e);
                    next.add(m);
                }
            }
            combos = next;
        }
        List<Function<String, Object>> out = new ArrayList<>();
        for (Map<String, DynamicObject> c : combos) {
            out.add(path -> {
                int dot = path.indexOf('.');
                if (dot > 0 && entries.contains(path.substring(0, dot))) {
                    DynamicObject e = c.get(path.substring(0, dot));
                    return e == null ? null : e.get(path.substring(dot + 1));
                }
                return row.get(path);
            });
        }
        return out;
    }

    private static List<String> filterPaths(QFilter[] filters) {
        List<String> paths = new ArrayList<>();
        if (filters != null) {
            for (QFilter f : filters) {
                if (f != null) {
                    f.collectProperties(paths);
                }
            }
        }
        return paths;
    }

    private static boolean test(Function<String, Object> r, QFilter[] filters) {
        if (filters != null) {
            for (QFilter f : filters) {
                if (f != null && !f.test(r)) {
                    return false;
                }
            }
        }
        return true;
    }

    /** True when some combination of the object with its entry rows meets every filter. */
    public static boolean matches(DynamicObject o, QFilter[] filters) {
        for (Function<String, Object> r : expand(o, entriesOf(o.getDataEntityType(), filterPaths(filters)))) {
            if (test(r, filters)) {
                return true;
            }
        }
        return false;
    }

    /** An entity of the suite that has neither metadata nor rows here reads as empty. */
    public static List<DynamicObject> load(String entity, QFilter[] filters) {
        List<DynamicObject> out = new ArrayList<>();
        for (DynamicObject o : rows(entity)) {
            if (matches(o, filters)) {
                out.add(copy(o));
            }
        }
        return out;
    }

    /** The select list as pairs of expression and column name; an empty list selects the id. */
    public static List<String[]> items(String selectFields) {
        List<String[]> items = new ArrayList<>();
        for (String item : (selectFields == null ? "" : selectFields).split(",")) {
            String[] parts = item.trim().split("(?i)\\s+as\\s+");
            if (!parts[0].isEmpty()) {
                items.add(new String[]{parts[0].trim(), parts.length > 1 ? parts[1].trim() : parts[0].trim()});
            }
        }
        if (items.isEmpty()) {
            items.add(new String[]{"id", "id"});
        }
        return items;
    }

    /** Flat rows keyed by alias or select expression; entry fields give one row per entry row. */
    public static List<Map<String, Object>> select(String entity, String selectFields, QFilter[] filters, String orderBy) {
        List<Map<String, Object>> out = new ArrayList<>();
        if (!isDeclared(entity)) {
            return out;
        }
        DynamicObjectType t = type(entity);
        List<String[]> items = items(selectFields);
        List<String> paths = filterPaths(filters);
        items.forEach(i -> paths.add(i[0]));
        Set<String> entries = entriesOf(t, paths);
        String[] order = orderBy == null || orderBy.trim().isEmpty() ? null : orderBy.trim().split("\\s+");
        List<Object> keys = new ArrayList<>();
        for (DynamicObject row : rows(entity)) {
            for (Function<String, Object> r : expand(row, entries)) {
                if (test(r, filters)) {
                    Map<String, Object> m = new LinkedHashMap<>();
                    for (String[] i : items) {
                        Object v = r.apply(i[0]);
                        m.put(i[1], v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v);
                    }
                    out.add(m);
                    keys.add(order == null ? null : r.apply(order[0]));
                }
            }
        }
        if (order != null) {
            Integer[] idx = new Integer[out.size()];
            for (int i = 0; i < idx.length; i++) {
                idx[i] = i;
            }
            Comparator<Integer> c = Comparator.comparing(keys::get, Comparator.nullsFirst(Values::compare));
            Arrays.sort(idx, order.length > 1 && "desc".equalsIgnoreCase(order[1]) ? c.reversed() : c);
            List<Map<String, Object>> sorted = new ArrayList<>();
            for (Integer i : idx) {
                sorted.add(out.get(i));
            }
            return sorted;
        }
        return out;
    }
}
