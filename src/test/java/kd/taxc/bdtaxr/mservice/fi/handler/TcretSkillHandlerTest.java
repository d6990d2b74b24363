/*
 * Seeds in-memory entities for TcretSkillHandler.getSkillData and checks the three counts it
 * returns for the window 2024-03-01 to 2024-03-31. setUp seeds every entity the test provides,
 * most of them empty, so only tdm_fcs_basic_info, tcvat_nsrxx and tctrc_result hold rows. Each row
 * carries a createtime and, where needed, a type or tax and a riskstatus, and some rows are placed
 * on purpose outside the window or filter.
 */
package kd.taxc.bdtaxr.mservice.fi.handler;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.ext.fi.fatvs.skilldata.SkillRunContext;
import kd.bos.host.Store;
import kd.bos.host.Values;

class TcretSkillHandlerTest {

    /**
     * Builds a row from alternating key and value arguments; an odd number of arguments would
     * index past the end.
     */
    private static Map<String, Object> row(Object... kv) {
        Map<String, Object> m = new java.util.HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    @BeforeEach
    void setUp() {
        Store.clear();
        // Seeded as empty lists so each of these entities adds nothing to the counts.
        for (String e : Arrays.asList("tdm_qishui_dj", "tdm_solid_waste_info", "tdm_pollution_air_water", "tdm_ship_tax_fund_info",
                "tdm_car_tax_fund_info", "tcret_yhs_tax_source_info", "tdm_tds_basic_info", "tdm_house_rental_info")) {
            Store.seed(e, Collections.emptyList());
        }
        // Only one of the two createtimes lies in March, which matches scsysj=1.
        Store.seed("tdm_fcs_basic_info", Arrays.asList(row("createtime", "2024-03-05"), row("createtime", "2024-02-05")));
        // The ybnsr row has another type and the 04-01 row lies past the window; this leaves the
        // two March ccxws rows, one with riskstatus 1.
        Store.seed("tcvat_nsrxx", Arrays.asList(row("type", "ccxws", "createtime", "2024-03-01", "riskstatus", "1"),
                row("type", "ccxws", "createtime", "2024-03-31", "riskstatus", "0"),
                row("type", "ybnsr", "createtime", "2024-03-02", "riskstatus", "1"),
                row("type", "ccxws", "createtime", "2024-04-01", "riskstatus", "1")));
        // Only the first row is both ccxws and in March; the zzs row has another tax and the
        // January row is outside.
        Store.seed("tctrc_result", Arrays.asList(row("tax", "ccxws", "createtime", "2024-03-10"),
                row("tax", "zzs", "createtime", "2024-03-10"), row("tax", "ccxws", "createtime", "2024-01-10")));
    }

    @Test
    void skillDataCountsDraftsDeclarationsAndRisks() {
        SkillRunContext ctx = new SkillRunContext();
        ctx.setStartTime(Values.toDate("2024-03-01"));
        ctx.setEndTime(Values.toDate("2024-03-31"));
        List<Map<String, String>> data = new TcretSkillHandler().getSkillData(ctx);
        // Compares number=value strings in list order, so the order of the handler's output is
        // part of the expectation.
        assertEquals(Arrays.asList("scsysj=1", "sb=2", "fx=2"),
                data.stream().map(m -> m.get("number") + "=" + m.get("value")).collect(Collectors.toList()));
    }
}
