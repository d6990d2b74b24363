/*
 * Keeps a ledger of payable tax per org, tax category and filing period. updateAccrualListToDB
 * rebuilds part of the ledger from matching declarations. It maps each requested category to its
 * template types through CELLS, reads each declaration's payable cell, and sums the values per
 * org/category/period. It then deletes the old ledger rows in that scope and saves the new ones.
 * query reads ledger rows whose period contains a date, and queryTaxableList reuses it for VAT
 * rows only.
 */
package kd.taxc.bdtaxr.business.accrual;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.bdtaxr.common.declare.helper.DeclareServiceHelper;

/**
 * 计提台账
 * Plain stand-in of the suite's ledger engine: keeps one row per org, tax category and period in
 * bdtaxr_accrual_ledger (org, category, skssqq, skssqz, ynse). ynse sums, over the declarations
 * (tcvat_nsrxx: org, type, skssqq, skssqz) of that org and period, the payable cell that CELLS
 * names for the declaration's template type.
 */
public class AccrualListingService {

    private static final String LEDGER = "bdtaxr_accrual_ledger";
    /**
     * Serves both as the select list and, split on commas, as the key set of every map that query
     * returns, so a field added here appears in each result row.
     */
    private static final String FIELDS = "org,category,skssqq,skssqz,ynse";
    /**
     * Category code shared by both VAT template types in CELLS; queryTaxableList keeps only items
     * and ledger rows of this category.
     */
    public static final String VAT = "zzs";
    /** 模板类型 -> {税种, 应纳税额单元格} */
    private static final Map<String, String[]> CELLS = new HashMap<>();

    static {
        // The cell key is entity#row#field, and the part before the first # is the entity passed
        // to readCells; both VAT types map to VAT, so declarations of either type for the same org
        // and period add into one ledger row.
        CELLS.put("zzsybnsr", new String[]{VAT, "tcvat_ybnsr_zb#1#ynse"});
        CELLS.put("zzsxgmnsr", new String[]{VAT, "tcvat_xgm_zb#1#ynse"});
        CELLS.put("ccxws", new String[]{"ccxws", "tcret_ccxws_zb_hb#1#ynse"});
    }

    /**
     * Returns ledger rows whose period spans accrualDate (both ends inclusive), ordered by org,
     * each as an insertion-ordered map in FIELDS order.
     */
    public List<Map<String, Object>> query(List<Long> orgList, List<String> categoryList, Date accrualDate) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (DynamicObject row : QueryServiceHelper.query(LEDGER, FIELDS, new QFilter[]{
                new QFilter("org", "in", orgList), new QFilter("category", "in", categoryList),
                new QFilter("skssqq", "<=", accrualDate), new QFilter("skssqz", ">=", accrualDate)}, "org")) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (String f : FIELDS.split(",")) {
                map.put(f, row.get(f));
            }
            result.add(map);
        }
        return result;
    }

    /** 应交增值税 -> 计征：所给组织/税种中增值税行当期的计征金额 */
    public List<Map<String, Object>> queryTaxableList(List<Map<String, Object>> categoryOrgList, Date accrualDate) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (Map<String, Object> item : categoryOrgList) {
            // Items of any category other than VAT are skipped; the org may be any value whose
            // string form parses as a long, such as 100L or "100".
            if (!VAT.equals(item.get("category"))) {
                continue;
            }
            Long org = Long.valueOf(String.valueOf(item.get("org")));
            // One ledger query per VAT item, so an org listed twice contributes its rows twice.
            for (Map<String, Object> row : query(List.of(org), List.of(VAT), accrualDate)) {
                // remove returns the old value, so ynse is moved to the key taxable, which now
                // comes last in the map.
                row.put("taxable", row.remove("ynse"));
                result.add(row);
            }
        }
        return result;
    }

    /**
     * Rebuilds the whole ledger: every period, every org and each category in CELLS.
     */
    public void updateAccrualListToDB() {
        updateAccrualListToDB(null, null, null);
    }

    /** 由符合条件（期间含 declareDate、组织、税种；null 为不限）的申报表重建台账 */
    public void updateAccrualListToDB(Date declareDate, List<Long> orgList, List<String> sbbCategories) {
        // A null list means every distinct category in CELLS, here zzs and ccxws.
        List<String> categories = sbbCategories != null ? sbbCategories
                : CELLS.values().stream().map(c -> c[0]).distinct().toList();
        List<String> types = new ArrayList<>();
        // Every category must match at least one template type; for example "yhs" adds none, so
        // the size is unchanged and the method throws before anything is read or deleted.
        for (String category : categories) {
            int before = types.size();
            CELLS.forEach((type, cell) -> {
                if (cell[0].equals(category)) {
                    types.add(type);
                }
            });
            if (types.size() == before) {
                throw new KDBizException("台账不支持的税种：" + category);
            }
        }
        List<QFilter> filters = new ArrayList<>();
        // Same containment test as query: the declaration's period must include declareDate.
        if (declareDate != null) {
            filters.add(new QFilter("skssqq", "<=", declareDate));
            filters.add(new QFilter("skssqz", ">=", declareDate));
        }
        if (orgList != null) {
            filters.add(new QFilter("org", "in", orgList));
        }
        // The ledger filters are copied before the type filter is added, because the ledger has a
        // category field instead of type; sharing the date and org filters makes the delete cover
        // exactly the scope being rebuilt.
        List<QFilter> ledgerFilters = new ArrayList<>(filters);
        ledgerFilters.add(new QFilter("category", "in", categories));
        filters.add(new QFilter("type", "in", types));
        // Keyed by org#category#start millis#end millis, so a zzsybnsr and a zzsxgmnsr declaration
        // of org 100 for the same period land on one row.
        Map<String, DynamicObject> rows = new LinkedHashMap<>();
        for (DynamicObject sbb : QueryServiceHelper.query("tcvat_nsrxx", "id,org,type,skssqq,skssqz",
                filters.toArray(new QFilter[0]))) {
            // The type filter limits results to types in CELLS, so cell is found here.
            String[] cell = CELLS.get(sbb.getString("type"));
            String key = sbb.getLong("org") + "#" + cell[0] + "#" + sbb.getDate("skssqq").getTime() + "#" + sbb.getDate("skssqz").getTime();
            DynamicObject row = rows.computeIfAbsent(key, k -> {
                DynamicObject o = BusinessDataServiceHelper.newDynamicObject(LEDGER);
                o.set("org", sbb.getLong("org"));
                o.set("category", cell[0]);
                o.set("skssqq", sbb.getDate("skssqq"));
                o.set("skssqz", sbb.getDate("skssqz"));
                return o;
            });
            // The cell is requested by entity name, and the value is then picked by the full cell
            // key; a missing or empty value adds zero.
            String value = DeclareServiceHelper.readCells(sbb.getLong("id"), List.of(cell[1].split("#")[0])).get(cell[1]);
            row.set("ynse", row.getBigDecimal("ynse").add(value == null || value.isEmpty() ? BigDecimal.ZERO : new BigDecimal(value)));
        }
        // The delete runs only after every declaration has been read and summed, so a failing read
        // or an unparsable number stops the method before old rows are removed; if no declaration
        // matches, the scope is left empty.
        DeleteServiceHelper.delete(LEDGER, ledgerFilters.toArray(new QFilter[0]));
        SaveServiceHelper.save(rows.values().toArray(new DynamicObject[0]));
    }
}
