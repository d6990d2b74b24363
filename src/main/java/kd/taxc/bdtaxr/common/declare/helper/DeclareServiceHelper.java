/*
 * Reads and writes declaration report cells kept as flat keys entity#row#field. The main row in
 * tcvat_nsrxx supplies row 1 of its own cells, and each child entity row is linked by sbbid, with
 * its row number in ewblxh. queryMain finds the report, entities decides which entities belong to
 * it from the template type and the model's metaDataMap, and readCells, writeCells and deleteCells
 * convert between those rows and the cell map.
 */
package kd.taxc.bdtaxr.common.declare.helper;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.declare.model.response.DeclareResponseModel;

/**
 * 申报表读写：主表 tcvat_nsrxx，单元格 实体#行号#字段 -> 值；子实体行带 sbbid 与行号 ewblxh，
 * 主表自身的单元格为 tcvat_nsrxx#1#字段
 */
public class DeclareServiceHelper {

    public static final String MAIN = "tcvat_nsrxx";
    public static final String RISK = "tcvat_declare_risk";
    /**
     * On child rows these fields act as keys and are not cells; on the main row only id is
     * skipped.
     */
    public static final Set<String> KEYS = Set.of("id", "sbbid", "ewblxh");
    /** 模板类型 -> 申报表子实体（模型的 metaDataMap 可再补充） */
    private static final Map<String, List<String>> TYPE_ENTITIES = Map.of("zzsybnsr", List.of("tcvat_ybnsr_zb"),
            "zzsxgmnsr", List.of("tcvat_xgm_zb"), "ccxws", List.of("tcret_ccxws_zb_hb"));

    /**
     * 查询申报表（按id，否则按组织、模板类型与期间）及其单元格数据
     */
    public static DeclareResponseModel queryData(DeclareRequestModel model) {
        DeclareResponseModel response = new DeclareResponseModel();
        DynamicObject main = queryMain(model);
        // When no report is found, the response keeps a null id and its empty data map.
        if (main != null) {
            response.setId(main.getLong("id"));
            // Cells are read from the main row, the type's built-in child entities and every
            // entity in the request's metaDataMap.
            response.setData(readCells(response.getId(), entities(main.getString("type"), model.getMetaDataMap())));
        }
        return response;
    }

    /**
     * 清空申报表的单元格数据与风险项
     */
    public static void resetBySbbId(DeclareRequestModel model) {
        DynamicObject main = queryMain(model);
        if (main != null) {
            // Deletes the child entity rows and the risk rows; the main row itself stays.
            deleteCells(main.getLong("id"), entities(main.getString("type"), model.getMetaDataMap()));
            DeleteServiceHelper.delete(RISK, new QFilter[]{new QFilter("sbbid", "=", main.getLong("id"))});
        }
    }

    /** 模型的申报表主表行：按id，否则按组织、模板类型与期间；没有时为 null */
    public static DynamicObject queryMain(DeclareRequestModel model) {
        // An id wins over the other criteria; without one, org, type and both period dates must
        // all match.
        if (model.getId() != null) {
            return BusinessDataServiceHelper.loadSingle(model.getId(), MAIN);
        }
        // Period strings must be yyyy-MM-dd; anything else makes toDate throw
        // IllegalArgumentException.
        QFilter filter = new QFilter("org", "=", model.getOrgId()).and("type", "=", model.getTemplateType())
                .and("skssqq", "=", toDate(model.getSkssqq())).and("skssqz", "=", toDate(model.getSkssqz()));
        DynamicObject[] mains = BusinessDataServiceHelper.load(MAIN, "id,type", filter.toArray());
        // When several rows match, the first one loaded is used.
        return mains.length == 0 ? null : mains[0];
    }

    /** 申报表的全部单元格（主表与模板类型的子实体） */
    public static Map<String, String> queryCells(long sbbId) {
        DynamicObject main = BusinessDataServiceHelper.loadSingle(sbbId, MAIN);
        // No metaDataMap is passed, so only the main row and the type's built-in entities are
        // read, e.g. tcvat_ybnsr_zb for zzsybnsr.
        return main == null ? new HashMap<>(0) : readCells(sbbId, entities(main.getString("type"), null));
    }

    /** 主表、模板类型的子实体与 metaDataMap（报表编码 -> 实体）的实体 */
    public static Set<String> entities(String templateType, Map<String, String> metaDataMap) {
        // LinkedHashSet keeps the main entity first and drops duplicates, so an entity named by
        // both the type and metaDataMap is read once; an unknown type adds nothing, and a null
        // type throws NullPointerException from the Map.of lookup.
        Set<String> set = new LinkedHashSet<>(List.of(MAIN));
        set.addAll(TYPE_ENTITIES.getOrDefault(templateType, List.of()));
        if (metaDataMap != null) {
            set.addAll(metaDataMap.values());
        }
        return set;
    }

    /** 读申报表在各实体的单元格：实体#行号#字段 -> 值 */
    public static Map<String, String> readCells(Long sbbId, Collection<String> entities) {
        Map<String, String> cells = new HashMap<>(64);
        for (String entity : entities) {
            boolean main = MAIN.equals(entity);
            // The main row is matched by its own id, and child rows are matched by sbbid.
            for (DynamicObject row : BusinessDataServiceHelper.load(entity, "", new QFilter(main ? "id" : "sbbid", "=", sbbId).toArray())) {
                // E.g. a tcvat_ybnsr_zb row with ewblxh 3 gives keys such as
                // tcvat_ybnsr_zb#3#xxse, while main-row cells always use row 1.
                String prefix = entity + "#" + (main ? "1" : row.getString("ewblxh")) + "#";
                for (String field : row.getDataEntityType().getProperties().keySet()) {
                    Object value = row.get(field);
                    // Null values are left out, and so is id on the main row, and id, sbbid and
                    // ewblxh on child rows.
                    if (value != null && !(main ? "id".equals(field) : KEYS.contains(field))) {
                        cells.put(prefix + field, toText(value));
                    }
                }
            }
        }
        return cells;
    }

    /** 写单元格：主表单元格写到主表行，子实体的行按 sbbid 整体替换（先建好新行，再删旧行并保存） */
    public static void writeCells(Long sbbId, Map<String, String> cells) {
        // Nested as entity -> row number -> field -> value.
        Map<String, Map<String, Map<String, String>>> byEntity = new HashMap<>(16);
        cells.forEach((key, value) -> {
            // The limit of 3 keeps any further '#' inside the field part, e.g. a#1#b#c gives field
            // b#c; keys with fewer than three parts are ignored.
            String[] parts = key.split("#", 3);
            if (parts.length == 3) {
                byEntity.computeIfAbsent(parts[0], e -> new HashMap<>(16)).computeIfAbsent(parts[1], r -> new HashMap<>(16)).put(parts[2], value);
            }
        });
        List<DynamicObject> rows = new ArrayList<>();
        byEntity.forEach((entity, byRow) -> byRow.forEach((rowNo, fields) -> {
            boolean main = MAIN.equals(entity);
            // The main row is loaded and updated, while child rows are always built as new objects
            // and never merged with stored rows.
            DynamicObject row = main ? BusinessDataServiceHelper.loadSingle(sbbId, MAIN) : BusinessDataServiceHelper.newDynamicObject(entity);
            if (!main) {
                // Taken from the report id and the key's row part, these values override any sbbid
                // or ewblxh field in the cell map.
                fields.put("sbbid", String.valueOf(sbbId));
                fields.put("ewblxh", rowNo);
            }
            fields.forEach((field, value) -> {
                // id is never written; a main-row field is written only when the main row has that
                // property, while child rows get every field.
                if (!"id".equals(field) && (!main || row.containsProperty(field))) {
                    row.set(field, value);
                }
            });
            rows.add(row);
        }));
        // Deletes the current child rows of each entity being written, so those entities are fully
        // replaced, while entities absent from the cells keep their rows.
        deleteCells(sbbId, byEntity.keySet());
        SaveServiceHelper.save(rows.toArray(new DynamicObject[0]));
    }

    /** 删除申报表在各子实体的单元格行（主表行不删） */
    public static void deleteCells(Long sbbId, Collection<String> entities) {
        for (String entity : entities) {
            // Skipping the main entity means clearing cells never removes the report itself.
            if (!MAIN.equals(entity)) {
                DeleteServiceHelper.delete(entity, new QFilter[]{new QFilter("sbbid", "=", sbbId)});
            }
        }
    }

    private static Date toDate(String text) {
        try {
            // A fresh SimpleDateFormat for each call, since that class is not thread-safe.
            return new SimpleDateFormat("yyyy-MM-dd").parse(text);
        } catch (ParseException e) {
            // Wraps the parse error with the offending text as its message.
            throw new IllegalArgumentException(text, e);
        }
    }

    private static String toText(Object value) {
        if (value instanceof Date) {
            return new SimpleDateFormat("yyyy-MM-dd").format((Date) value);
        }
        // toPlainString avoids exponent notation, e.g. 1E+3 becomes 1000; dates are formatted
        // without their time part.
        return value instanceof BigDecimal ? ((BigDecimal) value).toPlainString() : String.valueOf(value);
    }
}
