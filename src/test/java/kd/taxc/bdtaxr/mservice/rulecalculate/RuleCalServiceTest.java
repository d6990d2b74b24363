/*
 * Exercises aggregation rules in RuleCalculateService on a seeded sales datasource, id 10. Its org
 * and bizdate fields limit rows to org 100 and January 2024 from PARAMS. Entries 21 and 22 stand
 * for amount and qty. Rows in bdtaxr_rule_set pick a function and a field by entry id, optionally
 * with a condition. Rows in bdtaxr_batch_rule_set add group fields and an isbatch flag.
 */
package kd.taxc.bdtaxr.mservice.rulecalculate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.host.Store;
import kd.taxc.bdtaxr.mservice.api.rulecalculate.RuleCalculateService;
import kd.taxc.bdtaxr.servicehelper.ServiceFactory;

class RuleCalServiceTest {

    private static final String PARAMS = "{\"orgId\":\"100\",\"startDate\":\"2024-01-01\",\"endDate\":\"2024-01-31\"}";
    private final RuleCalculateService service = (RuleCalculateService) ServiceFactory.getService("RuleCalculateService");

    @BeforeEach
    void seed() {
        Store.clear();
        seed("tctb_custom_datasource", "[{id:10,name:'sales',entryentity:[{fieldname:'org',orgstate:true},{fieldname:'bizdate',datastate:true}]}]");
        seed("tctb_datasource_entry", "[{id:21,fieldsubname:'sales',fieldname:'amount'},{id:22,fieldsubname:'sales',fieldname:'qty'}]");
        // 2月与组织200的行不在期间/组织内
        seed("sales", "[{org:100,bizdate:'2024-01-05',product:'A',amount:100.5,qty:2},{org:100,bizdate:'2024-01-20',product:'B',amount:50,qty:1},"
                + "{org:100,bizdate:'2024-01-20',product:'A',amount:30,qty:4},{org:100,bizdate:'2024-02-01',product:'A',amount:999,qty:9},"
                + "{org:200,bizdate:'2024-01-10',product:'A',amount:777,qty:7}]");
        // Rule 1 sums January amounts of org 100: 100.5+50+30 = 180.5. Rule 2 counts the two
        // product-A rows. Rule 3 names entry 99, which is not seeded.
        seed("bdtaxr_rule_set", "[{id:1,func:'sum',distinctfield:21},"
                + "{id:2,func:'count',distinctfield:22,conditionjson:\"{filterRow:[{fieldName:'product',compareType:'=',value:'A'}]}\"},"
                + "{id:3,func:'max',distinctfield:99}]");
        // B1 groups the three January rows into (A, 01-05), (B, 01-20) and (A, 01-20). B2 has
        // isbatch false.
        seed("bdtaxr_batch_rule_set", "[{id:5,number:'B1',isbatch:true,datasourcetype:10,groupfields:'product,bizdate',"
                + "fields:[{func:'sum',distinctfield:21},{func:'avg',distinctfield:22}]},"
                + "{id:6,number:'B2',isbatch:false,datasourcetype:10,fields:[{func:'sum',distinctfield:21}]}]");
    }

    private static void seed(String entity, String rows) {
        Store.seed(entity, JSON.parseArray(rows));
    }

    @Test
    void ruleCalServiceAggregatesWithinOrgAndPeriod() {
        Map<Long, Object> result = service.ruleCalService(PARAMS, List.of(1L, 2L));
        assertEquals(new BigDecimal("180.5"), result.get(1L));
        // The count comes back as a Long, not an int or a BigDecimal.
        assertEquals(2L, result.get(2L));
    }

    /**
     * A failing rule drops out of the result map instead of failing the whole call.
     */
    @Test
    void ruleCalServiceLeavesOutFailingRule() {
        // 规则3的字段不存在，其任务失败，只少了它
        assertEquals(Map.of(1L, new BigDecimal("180.5")), service.ruleCalService(PARAMS, List.of(1L, 3L)));
    }

    @Test
    void ruleCalServiceWithoutRulesIsEmpty() {
        assertTrue(service.ruleCalService(PARAMS, List.of()).isEmpty());
        // An unknown rule id gives an empty map, the same as no ids.
        assertTrue(service.ruleCalService(PARAMS, List.of(404L)).isEmpty());
    }

    @Test
    void ruleCalServiceByRuleNumbersGivesStrings() {
        // By number the sum comes back as the string "180.5".
        assertEquals("180.5", service.ruleCalServiceByRuleNumbers(PARAMS, List.of("B2")).get("B2"));
    }

    @Test
    void batchRuleCalServiceGivesOneRowPerGroupWithDates() {
        List<Map<String, Object>> rows = service.batchRuleCalService(PARAMS, 5L);
        assertEquals(3, rows.size());
        assertEquals("2024-01-05", rows.get(0).get("bizdate"));
        // The third group is (A, 01-20), with one row of amount 30 and qty 4. BigDecimal.equals
        // checks scale, so the average must read 4.00.
        assertEquals(new BigDecimal("30"), rows.get(2).get("amount"));
        assertEquals(new BigDecimal("4.00"), rows.get(2).get("qty"));
        // B2 is not a batch rule, so it gives no rows.
        assertTrue(service.batchRuleCalService(PARAMS, 6L).isEmpty());
    }
}
