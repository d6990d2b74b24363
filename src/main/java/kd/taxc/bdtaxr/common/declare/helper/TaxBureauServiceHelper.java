/*
 * Stores and queries tax bureau declaration data, one row per org, template type and period, with
 * the data JSON in declaredata_tag. saveData upserts into an entity named by the caller, while
 * both queryData overloads read the fixed bdtaxr_taxbureau_sbb entity and flatten its rows into
 * maps keyed by FIELDS.
 */
package kd.taxc.bdtaxr.common.declare.helper;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.util.date.DateUtils;

/**
 * 税局申报数据 bdtaxr_taxbureau_sbb：每个组织、模板类型、期间一行，申报数据JSON存于 declaredata_tag
 */
public class TaxBureauServiceHelper {

    private static final String ENTITY = "bdtaxr_taxbureau_sbb";
    /**
     * Shared by the load, the queries and toMaps, so a field added here also appears in every
     * returned map.
     */
    private static final String FIELDS = "id,org,type,skssqq,skssqz,declaredatatype,declaredata_tag,comparestatus,convertstatus";

    /**
     * 保存申报数据：覆盖同组织、模板类型、期间的已有行，没有则新增
     */
    public static void saveData(Long sbbId, String entity, DeclareRequestModel model, String declareData) {
        Date skssqq = DateUtils.stringToDate2(model.getSkssqq());
        Date skssqz = DateUtils.stringToDate2(model.getSkssqz());
        QFilter filter = new QFilter("org", "=", model.getOrgId()).and("type", "=", model.getTemplateType())
                .and("skssqq", "=", skssqq).and("skssqz", "=", skssqz);
        // Matches rows in the caller's entity, not ENTITY; when several rows match, only the first
        // is overwritten.
        DynamicObject[] olds = BusinessDataServiceHelper.load(entity, FIELDS, filter.toArray());
        DynamicObject sbb = olds.length > 0 ? olds[0] : BusinessDataServiceHelper.newDynamicObject(entity);
        sbb.set("org", model.getOrgId());
        sbb.set("type", model.getTemplateType());
        sbb.set("skssqq", skssqq);
        sbb.set("skssqz", skssqz);
        // Taken from the request's business map; it is null when the key is absent or the map
        // itself is null.
        sbb.set("declaredatatype", model.getBusinessValue("declaredatatype"));
        sbb.set("declaredata_tag", declareData);
        SaveServiceHelper.save(new DynamicObject[]{sbb});
    }

    /**
     * 按id与模板类型查询
     */
    public static List<Map<String, Object>> queryData(List<String> ids, String templateType) {
        // Each id must be numeric, or Long.valueOf throws NumberFormatException; rows of other
        // template types are filtered out.
        List<Long> pks = ids.stream().map(Long::valueOf).collect(Collectors.toList());
        return toMaps(QueryServiceHelper.query(ENTITY, FIELDS,
                new QFilter[]{new QFilter("id", "in", pks), new QFilter("type", "=", templateType)}));
    }

    /**
     * 按组织、模板类型查询税款所属期落在 [skssqq, skssqz] 内的行
     */
    public static List<Map<String, Object>> queryData(Long orgId, String templateType, Date skssqq, Date skssqz) {
        // A row matches only when its whole period lies inside the range, e.g. a quarterly range
        // contains its monthly rows but not a row that starts before the quarter.
        return toMaps(QueryServiceHelper.query(ENTITY, FIELDS, new QFilter[]{new QFilter("org", "=", orgId),
                new QFilter("type", "=", templateType), new QFilter("skssqq", ">=", skssqq), new QFilter("skssqz", "<=", skssqz)}));
    }

    private static List<Map<String, Object>> toMaps(List<DynamicObject> rows) {
        return rows.stream().map(row -> {
            Map<String, Object> map = new HashMap<>();
            // Values are kept as row.get returns them and are not converted to text.
            for (String field : FIELDS.split(",")) {
                map.put(field, row.get(field));
            }
            return map;
        }).collect(Collectors.toList());
    }
}
