/*
 * Checks the accrual ledger service against an in-memory store. The store is seeded with three
 * declarations and their tax cells. Every test reads or rebuilds the ledger table, which holds one
 * row per organisation, tax category and period. The queries pick rows whose period covers a date.
 * The rebuilds recompute tax amounts from declaration cells, either for everything or only for the
 * given organisations and categories. Amounts are compared with compareTo, so a difference in
 * BigDecimal scale does not fail a test.
 */
package kd.taxc.bdtaxr.mservice.accrual;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.host.Store;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.bdtaxr.mservice.api.accrual.AccrualListQueryService;
import kd.taxc.bdtaxr.servicehelper.ServiceFactory;

class AccrualListQueryServiceImplTest {

    private static final String LEDGER = "bdtaxr_accrual_ledger";
    private final AccrualListQueryService service = (AccrualListQueryService) ServiceFactory.getService("AccrualListQueryService");

    @BeforeEach
    void seed() {
        // The store is cleared before seeding, so no rows leak from one test into the next.
        Store.clear();
        // The seeds are declarations 1 and 2 for org 100 in January 2024 and declaration 3 for org
        // 200 in February (2024-02-29 is a leap day). Their cells carry 100, 30 and 50.
        Store.seed("tcvat_nsrxx", List.of(
                sbb(1L, 100L, "zzsybnsr", "2024-01-01", "2024-01-31"),
                sbb(2L, 100L, "ccxws", "2024-01-01", "2024-01-31"),
                sbb(3L, 200L, "zzsybnsr", "2024-02-01", "2024-02-29")));
        Store.seed("tcvat_ybnsr_zb", List.of(cell(1L, "100"), cell(3L, "50")));
        Store.seed("tcret_ccxws_zb_hb", List.of(cell(2L, "30")));
    }

    private static Map<String, Object> sbb(Long id, Long org, String type, String from, String to) {
        return Map.of("id", id, "org", org, "type", type, "skssqq", from, "skssqz", to);
    }

    private static Map<String, Object> cell(Long sbbid, String ynse) {
        return Map.of("sbbid", sbbid, "ewblxh", "1", "ynse", ynse);
    }

    /**
     * Every ledger row seeded by a test covers January 2024, which is why a February date finds
     * nothing.
     */
    private static Map<String, Object> ledger(Long org, String category, String ynse) {
        return Map.of("org", org, "category", category, "skssqq", "2024-01-01", "skssqz", "2024-01-31", "ynse", ynse);
    }

    /**
     * Reads a single ledger row by org and category, so a pair that matches more than one row
     * would make this lookup ambiguous.
     */
    private static BigDecimal ynse(Long org, String category) {
        return QueryServiceHelper.queryOne(LEDGER, "ynse", new kd.bos.orm.query.QFilter[]{
                new kd.bos.orm.query.QFilter("org", "=", org).and("category", "=", category)}).getBigDecimal("ynse");
    }

    @Test
    void queryAnswersRowsOfOrgsAndCategoriesWhosePeriodHoldsTheDate() {
        // Only the 100/zzs row fits both lists and the 2024-01-15 date. Org 200 and the ccxws row
        // are left out.
        Store.seed(LEDGER, List.of(ledger(100L, "zzs", "100"), ledger(100L, "ccxws", "30"), ledger(200L, "zzs", "7")));
        List<Map<String, Object>> rows = service.query(List.of(100L), List.of("zzs"), DateUtils.stringToDate2("2024-01-15"));
        assertEquals(1, rows.size());
        assertEquals(0, new BigDecimal("100").compareTo((BigDecimal) rows.get(0).get("ynse")));
        assertEquals(0, service.query(List.of(100L), List.of("zzs"), DateUtils.stringToDate2("2024-02-15")).size());
    }

    @Test
    void queryTaxableListAnswersTheVatRowsOnly() {
        // Both pairs fall in January, but only the zzs row comes back, and its amount is under
        // taxable.
        Store.seed(LEDGER, List.of(ledger(100L, "zzs", "100"), ledger(100L, "ccxws", "30")));
        List<Map<String, Object>> rows = service.queryTaxableList(List.of(Map.of("org", 100L, "category", "zzs"),
                Map.of("org", 100L, "category", "ccxws")), DateUtils.stringToDate2("2024-01-15"));
        assertEquals(1, rows.size());
        assertEquals(0, new BigDecimal("100").compareTo((BigDecimal) rows.get(0).get("taxable")));
    }

    @Test
    void updateAccrualListToDBRebuildsTheLedgerFromEveryDeclaration() {
        // The org 300 row has no declaration behind it and is gone after the rebuild. That leaves
        // 3 rows, one per seeded declaration. The zzsybnsr declarations land under the category
        // zzs.
        Store.seed(LEDGER, List.of(ledger(300L, "zzs", "9")));
        service.updateAccrualListToDB();
        assertEquals(3, Store.rows(LEDGER).size());
        assertEquals(0, new BigDecimal("100").compareTo(ynse(100L, "zzs")));
        assertEquals(0, new BigDecimal("30").compareTo(ynse(100L, "ccxws")));
        assertEquals(0, new BigDecimal("50").compareTo(ynse(200L, "zzs")));
    }

    @Test
    void updateToDBByConditionRebuildsOnlyTheMatchingRows() {
        // Only 100/zzs is rebuilt, from 1 to the 100 of declaration 1. The 100/ccxws row keeps its
        // 2, and the row count stays at 2.
        Store.seed(LEDGER, List.of(ledger(100L, "zzs", "1"), ledger(100L, "ccxws", "2")));
        String answer = service.updateToDBByCondition(DateUtils.stringToDate2("2024-01-15"), List.of(100L), List.of("zzs"));
        assertEquals(Boolean.TRUE, JSON.parseObject(answer).getBoolean("success"));
        assertEquals(2, Store.rows(LEDGER).size());
        assertEquals(0, new BigDecimal("100").compareTo(ynse(100L, "zzs")));
        assertEquals(0, new BigDecimal("2").compareTo(ynse(100L, "ccxws")));
    }

    @Test
    void updateToDBByConditionAnswersTheFailureMessage() {
        // An unknown category comes back as a JSON failure with a message rather than an
        // exception.
        String answer = service.updateToDBByCondition(DateUtils.stringToDate2("2024-01-15"), List.of(100L), List.of("xyz"));
        assertEquals(Boolean.FALSE, JSON.parseObject(answer).getBoolean("success"));
        assertEquals("台账不支持的税种：xyz", JSON.parseObject(answer).getString("message"));
    }
}
