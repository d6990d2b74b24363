/*
 * Tests the tax bureau declaration service against an in-memory store and a recording message
 * publisher. saveData stores a bureau record and its VAT cells, and ybssFk overwrites the cells of
 * a declaration. compare and convert set a status on the record and queue its id. queryData finds
 * records by id or by period. MODEL takes the template type through %s, and it fixes org 100,
 * January 2024 and declaredatatype "0".
 */
package kd.taxc.bdtaxr.mservice.declare;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.mq.MessagePublisher;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.bdtaxr.mservice.api.declare.TaxBureauDeclareService;
import kd.taxc.bdtaxr.servicehelper.ServiceFactory;

class TaxBureauDeclareServiceImplTest {
    private static final String MODEL = "{\"orgId\":100,\"templateType\":\"%s\",\"skssqq\":\"2024-01-01\",\"skssqz\":\"2024-01-31\",\"businessMap\":{\"declaredatatype\":\"0\"}}";
    private final TaxBureauDeclareService service = (TaxBureauDeclareService) ServiceFactory.getService("TaxBureauDeclareService");

    @BeforeEach
    void clear() {
        Store.clear();
    }

    /**
     * Builds a mutable map from alternating keys and values. An odd number of arguments fails on
     * kv[i + 1].
     */
    private static Map<String, Object> row(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    /**
     * declaredata_tag holds the declaration data as JSON text. The compare tests vary only this
     * tag.
     */
    private static void seedSbb(long id, String tag) {
        Store.seed("bdtaxr_taxbureau_sbb", List.of(row("id", id, "org", 100L, "type", "zzsybnsr", "skssqq", "2024-01-01",
                "skssqz", "2024-01-31", "declaredata_tag", tag)));
    }

    /**
     * Reads messages published under taxc.bdtaxr.taxbureau_declare. followed by the given name,
     * and gives an empty list when nothing was published.
     */
    private static List<Object> queue(String name) {
        return MessagePublisher.queued().getOrDefault("taxc.bdtaxr.taxbureau_declare." + name, new ArrayList<>());
    }

    @Test
    void saveDataStoresRecordAndVatCells() {
        // The cell type "ybnsr" is stored as the model type zzsybnsr. The value "0E-10" is stored
        // as "0". The jsxm rows 2 and 1 become separate records keyed entity#row.
        Map<String, String> data = new HashMap<>(Map.of("tcvat_nsrxx#1#id", "7", "tcvat_nsrxx#1#type", "ybnsr",
                "tcvat_ybnsr_zb#1#mdtytse", "0E-10", "tcvat_ybnsr_jsxm#2#qcye", "3", "tcvat_ybnsr_jsxm#1#qcye", "1"));
        assertTrue(service.saveData(String.format(MODEL, "zzsybnsr"), data).contains("\"success\":true"));
        // A second save for the same org, type and period still leaves exactly one bureau record.
        service.saveData(String.format(MODEL, "zzsybnsr"), data);
        DynamicObject[] sbbs = BusinessDataServiceHelper.load("bdtaxr_taxbureau_sbb", "", null);
        assertEquals(1, sbbs.length);
        assertTrue(sbbs[0].getString("declaredata_tag").contains("\"tcvat_nsrxx#1#type\":\"zzsybnsr\""));
        assertEquals("0", QueryServiceHelper.queryOne("tcvat_declare_sjyt", "value",
                new QFilter("cellkey", "=", "tcvat_ybnsr_zb#1#mdtytse").toArray()).getString("value"));
        DynamicObject dynamic = BusinessDataServiceHelper.load("tcvat_declare_sjyt", "",
                new QFilter("cellkey", "=", "tcvat_ybnsr_jsxm#2").toArray())[0];
        // The row-2 record carries sbbid 7, taken from tcvat_nsrxx#1#id. It has a single entry
        // whose qcye is 3.
        assertEquals(7L, dynamic.getLong("sbbid"));
        assertEquals(1, dynamic.getDynamicObjectCollection("entryentity").size());
        assertEquals(3, dynamic.getDynamicObjectCollection("entryentity").get(0).getBigDecimal("qcye").intValue());
    }

    @Test
    void failedVatCellSaveRollsBackAndKeepsEarlierRows() {
        Store.seed("tcvat_declare_sjyt", List.of(row("org", 100L, "skssqz", "2024-01-31", "cellkey", "old")));
        // The non-numeric id "x" makes the cell save fail. The reply is still success, and the
        // bureau record is still written.
        String result = service.saveData(String.format(MODEL, "zzsybnsr"), new HashMap<>(Map.of("tcvat_nsrxx#1#id", "x")));
        assertTrue(result.contains("\"success\":true"));
        DynamicObject[] rows = BusinessDataServiceHelper.load("tcvat_declare_sjyt", "", null);
        // The failed cell save added no rows, and the seeded "old" row is still present.
        assertEquals(1, rows.length);
        assertEquals("old", rows[0].getString("cellkey"));
        assertEquals(1, BusinessDataServiceHelper.load("bdtaxr_taxbureau_sbb", "", null).length);
    }

    @Test
    void ybssFkOverwritesCellsOfDeclaration() {
        Store.seed("tcvat_nsrxx", List.of(row("id", 1L, "org", 100L, "type", "zzsybnsr", "skssqq", "2024-01-01", "skssqz", "2024-01-31")));
        Store.seed("tcvat_ybnsr_zb", List.of(row("sbbid", 1L, "ewblxh", "1", "ynse", 5), row("sbbid", 1L, "ewblxh", "2", "ynse", 6)));
        // An unknown field throws, and both seeded rows remain afterwards.
        assertThrows(RuntimeException.class, () -> service.ybssFk(String.format(MODEL, "zzsybnsr"), Map.of("tcvat_ybnsr_zb#1#bogus", "1")));
        assertEquals(2, BusinessDataServiceHelper.load("tcvat_ybnsr_zb", "", new QFilter("sbbid", "=", 1L).toArray()).length);
        // A valid feedback replaces rows 1 and 2 with a single row 1 whose ynse is 100.
        String ok = service.ybssFk(String.format(MODEL, "zzsybnsr"), Map.of("tcvat_ybnsr_zb#1#ynse", "100"));
        assertTrue(ok.contains("\"success\":true"));
        DynamicObject[] rows = BusinessDataServiceHelper.load("tcvat_ybnsr_zb", "", new QFilter("sbbid", "=", 1L).toArray());
        assertEquals(1, rows.length);
        assertEquals(100, rows[0].getBigDecimal("ynse").intValue());
        // The small-scale VAT type zzsxgmnsr gets a failure reply rather than an exception.
        assertTrue(service.ybssFk(String.format(MODEL, "zzsxgmnsr"), Map.of()).contains("\"success\":false"));
    }

    @Test
    void compareMarksAndQueuesCompleteRecord() {
        // The tag has org, type and both period dates, so the record is marked "comparing" and its
        // id is queued as the string "11".
        seedSbb(11L, "{\"tcvat_nsrxx#1#org\":\"100\",\"tcvat_nsrxx#1#type\":\"zzsybnsr\",\"tcvat_nsrxx#1#skssqq\":\"2024-01-01\",\"tcvat_nsrxx#1#skssqz\":\"2024-01-31\"}");
        assertTrue(service.compare(List.of(11L)).contains("\"success\":true"));
        assertEquals("comparing", BusinessDataServiceHelper.loadSingle(11L, "bdtaxr_taxbureau_sbb").getString("comparestatus"));
        assertTrue(queue("compare").contains("11"));
    }

    @Test
    void compareMarksRecordWithoutPeriodAsNodata() {
        // Without skssqq and skssqz the record is marked "nodata" and nothing is queued.
        seedSbb(12L, "{\"tcvat_nsrxx#1#org\":\"100\",\"tcvat_nsrxx#1#type\":\"zzsybnsr\"}");
        service.compare(List.of(12L));
        assertEquals("nodata", BusinessDataServiceHelper.loadSingle(12L, "bdtaxr_taxbureau_sbb").getString("comparestatus"));
        assertFalse(queue("compare").contains("12"));
    }

    @Test
    void convertMarksAndQueues() {
        // An empty tag is enough for convert to mark the record "converting" and queue "13".
        seedSbb(13L, "{}");
        assertTrue(service.convert(List.of(13L)).contains("\"success\":true"));
        assertEquals("converting", BusinessDataServiceHelper.loadSingle(13L, "bdtaxr_taxbureau_sbb").getString("convertstatus"));
        assertTrue(queue("convert").contains("13"));
    }

    @Test
    void queryDataByIdsAndType() {
        seedSbb(14L, "{}");
        // Ids are passed as strings. The missing id 15 simply yields no row, and a type mismatch
        // such as yhs yields an empty list.
        assertEquals(14L, service.queryData(List.of("14", "15"), "zzsybnsr").get(0).get("id"));
        assertTrue(service.queryData(List.of("14"), "yhs").isEmpty());
    }

    @Test
    void queryDataByOrgTypeAndPeriod() {
        seedSbb(16L, "{}");
        // The record's January falls inside 2024-01-01..2024-03-31. A query from 2024-02-01
        // excludes it because the record starts on 2024-01-01.
        List<Map<String, Object>> rows = service.queryData(100L, "zzsybnsr", DateUtils.stringToDate2("2024-01-01"), DateUtils.stringToDate2("2024-03-31"));
        assertEquals(1, rows.size());
        assertTrue(service.queryData(100L, "zzsybnsr", DateUtils.stringToDate2("2024-02-01"), DateUtils.stringToDate2("2024-03-31")).isEmpty());
    }
}
