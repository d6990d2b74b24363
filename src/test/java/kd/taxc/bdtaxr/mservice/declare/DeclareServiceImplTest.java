/*
 * Tests the JSON declaration service against one January 2024 declaration (id 1, org 100, template
 * 7) and its main table row. The seed also has one existing risk and a template-7 formula that
 * flags ynse of 50 or more. The generate tests send request JSON with sales and input tax for row
 * 1. They check the computed ynse, the save check, risk storage and the riskstatus flag. queryData
 * and resetBySbbId work on the stored declaration.
 */
package kd.taxc.bdtaxr.mservice.declare;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.mservice.api.declare.DeclareService;
import kd.taxc.bdtaxr.servicehelper.ServiceFactory;

class DeclareServiceImplTest {

    private static final String ZB = "tcvat_ybnsr_zb";
    private final DeclareService service = (DeclareService) ServiceFactory.getService("DeclareService");

    @BeforeEach
    void seed() {
        Store.clear();
        Store.seed("tcvat_nsrxx", List.of(Map.of("id", 1L, "org", 100L, "type", "zzsybnsr", "templateid", 7L,
                "skssqq", "2024-01-01", "skssqz", "2024-01-31", "riskstatus", "1")));
        Store.seed(ZB, List.of(Map.of("sbbid", 1L, "ewblxh", "1", "xxse", "100", "jxse", "30", "ynse", "70")));
        Store.seed("tcvat_declare_risk", List.of(Map.of("sbbid", 1L, "formula", "f", "message", "m", "risksource", 2)));
        Store.seed("bdtaxr_declare_formula", List.of(Map.of("templateid", 7L,
                "formula", "{tcvat_ybnsr_zb#1#ynse} < 50", "message", "应纳税额偏高")));
    }

    /**
     * Month "01" ends on the 31st. Any other month ends on the 29th, so "02" gives
     * 2024-02-01..2024-02-29. The businessMap supplies xxse and jxse for row 1, plus remarks.
     */
    private static String request(String month, String xxse, String jxse) {
        return "{\"orgId\":100,\"templateId\":7,\"templateType\":\"zzsybnsr\",\"skssqq\":\"2024-" + month + "-01\",\"skssqz\":\"2024-"
                + month + (month.equals("01") ? "-31" : "-29") + "\",\"metaDataMap\":{\"zb\":\"" + ZB + "\"},\"businessMap\":{\"" + ZB + "#1#xxse\":\"" + xxse
                + "\",\"" + ZB + "#1#jxse\":\"" + jxse + "\",\"remarks\":\"auto\"}}";
    }

    private static List<DynamicObject> rows(String entity, String fields, Object sbbId) {
        // The main table is filtered by id and every other table by sbbid.
        return QueryServiceHelper.query(entity, fields, new QFilter[]{new QFilter(entity.equals("tcvat_nsrxx") ? "id" : "sbbid", "=", sbbId)});
    }

    @Test
    void queryDataAnswersDeclarationOfOrgTypeAndPeriodWithItsCells() {
        JSONObject res = JSON.parseObject(service.queryData(
                "{\"orgId\":100,\"templateType\":\"zzsybnsr\",\"skssqq\":\"2024-01-01\",\"skssqz\":\"2024-01-31\"}"));
        assertEquals(1L, res.getLongValue("id"));
        assertEquals("70", res.getJSONObject("data").getString(ZB + "#1#ynse"));
        assertEquals("100", res.getJSONObject("data").getString("tcvat_nsrxx#1#org"));
        assertNull(JSON.parseObject(service.queryData("{\"id\":2}")).get("id"));
    }

    @Test
    void generateSbbCalculatesAndSavesNewDeclarationWithBusinessData() {
        // February has no declaration, so a new one is created. ynse comes out as xxse − jxse =
        // 100 − 80 = 20, the same rule that gives 100 − 30 = 70 in the seed. Because 20 < 50
        // passes the formula, riskstatus becomes "0".
        JSONObject res = JSON.parseObject(service.generateSbb(request("02", "100", "80")));
        assertNull(res.getString("errorMessage"));
        Long id = res.getLong("id");
        DynamicObject main = rows("tcvat_nsrxx", "org,type,skssqq,remarks,ynse,riskstatus", id).get(0);
        assertEquals("zzsybnsr", main.getString("type"));
        assertEquals("auto", main.getString("remarks"));
        assertEquals(0, main.getBigDecimal("ynse").compareTo(new java.math.BigDecimal("20")));
        assertEquals("0", main.getString("riskstatus"));
        DynamicObject zb = rows(ZB, "ewblxh,xxse,jxse,ynse", id).get(0);
        assertEquals("1", zb.getString("ewblxh"));
        assertEquals(0, zb.getBigDecimal("ynse").compareTo(new java.math.BigDecimal("20")));
    }

    @Test
    void generateSbbByIdKeepsOrgAndPeriodOfDeclaration() {
        // Passing id 1 without org or period still succeeds, and the stored org, period and
        // template stay those of declaration 1.
        assertNull(JSON.parseObject(service.generateSbb("{\"id\":1,\"templateType\":\"zzsybnsr\",\"metaDataMap\":{\"zb\":\""
                + ZB + "\"},\"businessMap\":{\"" + ZB + "#1#xxse\":\"90\"}}")).getString("errorMessage"));
        DynamicObject main = rows("tcvat_nsrxx", "org,skssqq,templateid", 1L).get(0);
        assertEquals(100L, main.getLong("org"));
        assertEquals("2024-01-01", new java.text.SimpleDateFormat("yyyy-MM-dd").format(main.getDate("skssqq")));
        assertEquals(7L, main.getLong("templateid"));
    }

    @Test
    void generateSbbStopsWithMessageWhenSaveCheckFails() {
        // 10 − 40 = −30 fails the save check. Both tables still hold only their single seeded row,
        // so nothing was written.
        JSONObject res = JSON.parseObject(service.generateSbb(request("02", "10", "40")));
        assertEquals("主表应纳税额不能为负数。", res.getString("errorMessage"));
        assertEquals(1, QueryServiceHelper.query("tcvat_nsrxx", "id", new QFilter[0]).size());
        assertEquals(1, QueryServiceHelper.query(ZB, "id", new QFilter[0]).size());
    }

    @Test
    void generateSbbStoresRiskOfFailedFormulaAndMarksDeclaration() {
        // January matches declaration 1, so its id is reused. The ynse is 100 − 10 = 90, and 90 <
        // 50 fails, so one risk with the formula's message remains. The seeded risk, message "m",
        // is not among them.
        JSONObject res = JSON.parseObject(service.generateSbb(request("01", "100", "10")));
        assertEquals(1L, res.getLongValue("id"));
        List<DynamicObject> risks = rows("tcvat_declare_risk", "formula,message", 1L);
        assertEquals(1, risks.size());
        assertEquals("应纳税额偏高", risks.get(0).getString("message"));
        assertEquals("1", rows("tcvat_nsrxx", "riskstatus", 1L).get(0).getString("riskstatus"));
    }

    @Test
    void resetBySbbIdClearsCellsAndRisks() {
        // Only the cells and risks of declaration 1 go. The main row is kept.
        service.resetBySbbId("{\"id\":1}");
        assertTrue(rows(ZB, "id", 1L).isEmpty());
        assertTrue(rows("tcvat_declare_risk", "id", 1L).isEmpty());
        assertFalse(rows("tcvat_nsrxx", "id", 1L).isEmpty());
    }
}
