/*
 * Runs upgrade services, fetched by name or built directly, against Store-seeded entities and a
 * real table on the taxc route, and checks what they write and what they roll back. Store is
 * cleared before each test and t_bdtaxr_rulefetch_main is dropped after it, so a table one test
 * creates does not reach the next. The cases copy a tcvat parameter to bdtaxr for the context org,
 * move detail cells into the main entry, sync drafts from declaration sources, and fill tax system
 * and area group on rule fetch mains.
 */
package kd.taxc.bdtaxr.mservice.upgradeservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.host.Store;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.parameter.AppParameterHelper;
import kd.taxc.bdtaxr.servicehelper.ServiceFactory;

class UpgradeServicesTest {

    private static final DBRoute TAXC = DBRoute.of("taxc");

    private static Map<String, Object> row(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static IUpgradeService service(String name) {
        return (IUpgradeService) ServiceFactory.getService(name);
    }

    private static List<String> drafts() {
        // Renders each draft as sourceid:type:org:skssqq, sorted by sourceid. Absent values show
        // as an empty type, org 0 and skssqq null.
        return QueryServiceHelper.query("tctb_draft_main", "sourceid,type,org,skssqq", null, "sourceid").stream()
                .map(d -> d.getString("sourceid") + ":" + d.getString("type") + ":" + d.getLong("org") + ":" + d.getString("skssqq"))
                .collect(Collectors.toList());
    }

    @BeforeEach
    void setUp() {
        Store.clear();
    }

    @AfterEach
    void dropTable() {
        // The if exists clause lets tests that never create the table finish teardown.
        DB.execute(TAXC, "drop table if exists t_bdtaxr_rulefetch_main", null);
    }

    @Test
    void paramUpgradeCopiesImportIsAuditOfContextOrg() {
        // The org is set on the request context before saving, so the service has to read it from
        // there to find the tcvat parameter.
        RequestContext.get().setOrgId(829001L);
        AppParameterHelper.saveAppParameter("tcvat", 829001L, Collections.singletonMap("importisaudit", true));
        assertTrue(service("BdtaxrParamUpgradeService").beforeExecuteSqlWithResult("1", "1", "taxc", "x").isSuccess());
        assertEquals(true, AppParameterHelper.getAppParameter("bdtaxr", 829001L, "importisaudit"));
    }

    @Test
    void entryUpgradeMovesCellRowsIntoEntry() {
        // The main row starts with a stale cell 1#1=old that the detail value 5 must replace.
        Store.seed("tpo_declare_main_tsd", Collections.singletonList(row("id", 830001L, "org", 1L,
                "entryentity", Collections.singletonList(row("cellkey", "1#1", "value", "old")))));
        Store.seed("tpo_declare_detail_tsd", Arrays.asList(row("sbbid", 830001L, "cellkey", "1#1", "value", "5"),
                row("sbbid", 830001L, "cellkey", "2#1", "value", "7"), row("sbbid", 830009L, "cellkey", "1#1", "value", "9")));
        assertTrue(service("DeclareEntryTableUpgradeService").afterExecuteSqlWithResult("1", "1", "taxc", "x").isSuccess());
        assertEquals(Arrays.asList("1#1=5", "2#1=7"), QueryServiceHelper.query("tpo_declare_main_tsd",
                "entryentity.cellkey as k,entryentity.value as v", null, "k").stream()
                .map(r -> r.getString("k") + "=" + r.getString("v")).collect(Collectors.toList()));
        // Two detail rows belong to 830001 and one to 830009, which has no main row; afterwards
        // one detail row remains.
        assertEquals(1, QueryServiceHelper.query("tpo_declare_detail_tsd", "sbbid", null).size());
    }

    private static void seedSources() {
        // Template 831100 gives the Overseas_VAT type to declaration 831002.
        Store.seed("tpo_template", Collections.singletonList(row("id", 831100L, "type", "Overseas_VAT")));
        Store.seed("tcvat_nsrxx", Collections.singletonList(row("id", 831001L, "org", 1L, "type", "zzsybnsr",
                "skssqq", "2024-01-01", "skssqz", "2024-01-31")));
        Store.seed("tpo_declare_main_tsd", Collections.singletonList(row("id", 831002L, "org", 2L, "templateid", 831100L,
                "skssqq", "2024-02-01", "skssqz", "2024-02-29")));
    }

    @Test
    void draftSyncAddsMissingAndUpdatesExisting() {
        seedSources();
        // A draft for 831002 already exists with type old and org 9. It must be updated in place,
        // while 831001 has no draft and must be added.
        Store.seed("tctb_draft_main", Collections.singletonList(row("sourceid", 831002L, "type", "old", "org", 9L)));
        new DraftSyncUpgradeService().afterExecuteSqlWithResult("1", "1", "taxc", "x");
        // Dates come back with a time of 00:00:00.
        assertEquals(Arrays.asList("831001:zzsybnsr:1:2024-01-01 00:00:00", "831002:Overseas_VAT:2:2024-02-01 00:00:00"), drafts());
    }

    @Test
    void draftSyncFailureOfSecondSourceRollsBothBack() {
        seedSources();
        // Two drafts for the same source make the sync throw. Afterwards both remain unchanged and
        // no draft for 831001 appears, so the work already done was rolled back.
        Store.seed("tctb_draft_main", Arrays.asList(row("sourceid", 831002L), row("sourceid", 831002L)));
        assertThrows(IllegalStateException.class,
                () -> new DraftSyncUpgradeService().afterExecuteSqlWithResult("1", "1", "taxc", "x"));
        assertEquals(Arrays.asList("831002::0:null", "831002::0:null"), drafts());
    }

    @Test
    void ruleFetchMainFillsTaxSystemAndAreaGroup() {
        // A real table created through DB, not Store, because this service updates it with SQL.
        DB.execute(TAXC, "create table t_bdtaxr_rulefetch_main(fid bigint primary key, ftaxsystem bigint, ftaxareagroup bigint)", null);
        // One row with zeros, one with nulls, one already set to 5.
        DB.execute(TAXC, "insert into t_bdtaxr_rulefetch_main values (832001,0,0),(832002,null,null),(832003,5,5)", null);
        Store.seed("tpo_template", Arrays.asList(row("id", 832100L, "type", "USA_CIT"), row("id", 832101L, "type", "zzs")));
        Store.seed("tpo_declare_main_tsd", Collections.singletonList(row("org", 1L, "templateid", 832100L, "skssqq", "2024-01-01",
                "skssqz", "2024-12-31", "draftpurpose", "nssb", "taxsystem", 7L, "taxareagroup", 8L)));
        // 832001 shares org, template, period and purpose with the declaration, which carries
        // taxsystem 7 and area group 8. 832002 has template type zzs. 832003 already holds 5 and
        // must stay 5.
        Store.seed("bdtaxr_rule_fetch_main", Arrays.asList(
                row("id", 832001L, "org", 1L, "templateid", 832100L, "skssqq", "2024-01-01", "skssqz", "2024-12-31", "purpose", "nssb"),
                row("id", 832002L, "org", 1L, "templateid", 832101L), row("id", 832003L, "org", 1L, "templateid", 832101L)));
        assertTrue(service("RuleFetchMainUpgradeService").beforeExecuteSqlWithResult("1", "1", "taxc", "x").isSuccess());
        List<String> rows = DB.query(TAXC, "select * from t_bdtaxr_rulefetch_main order by fid", rs -> {
            List<String> l = new ArrayList<>();
            while (rs.next()) {
                l.add(rs.getLong(1) + ":" + rs.getLong(2) + ":" + rs.getLong(3));
            }
            return l;
        });
        assertEquals(Arrays.asList("832001:7:8", "832002:1:1708040530098667520", "832003:5:5"), rows);
    }

    @Test
    void ruleFetchMainFailedBatchRollsBackEveryUpdate() {
        // The check constraint rejects a nonzero ftaxsystem on 833004, so the update of the fourth
        // row fails.
        DB.execute(TAXC, "create table t_bdtaxr_rulefetch_main(fid bigint primary key, ftaxsystem bigint, ftaxareagroup bigint,"
                + " check (fid < 833004 or ftaxsystem = 0))", null);
        DB.execute(TAXC, "insert into t_bdtaxr_rulefetch_main values (833001,0,0),(833002,0,0),(833003,0,0),(833004,0,0)", null);
        Store.seed("tpo_template", Collections.singletonList(row("id", 833100L, "type", "zzs")));
        Store.seed("bdtaxr_rule_fetch_main", Arrays.asList(row("id", 833001L, "templateid", 833100L),
                row("id", 833002L, "templateid", 833100L), row("id", 833003L, "templateid", 833100L), row("id", 833004L, "templateid", 833100L)));
        // The failure is reported as error info, not thrown. All four rows still hold 0, so the
        // updates before the failing one were rolled back too.
        assertTrue(service("RuleFetchMainUpgradeService").beforeExecuteSqlWithResult("1", "1", "taxc", "x").getErrorInfo() != null);
        assertEquals(4, (int) DB.query(TAXC, "select count(*) from t_bdtaxr_rulefetch_main where ftaxsystem = 0", rs -> {
            rs.next();
            return rs.getInt(1);
        }));
    }

    @Test
    void ruleFetchMainWithoutTableSucceedsDoingNothing() {
        // No table is created here, so the service must report success with a log starting "Not
        // exist table".
        UpgradeResult result = service("RuleFetchMainUpgradeService").beforeExecuteSqlWithResult("1", "1", "taxc", "x");
        assertTrue(result.isSuccess());
        assertTrue(result.getLog().startsWith("Not exist table"));
    }
}
