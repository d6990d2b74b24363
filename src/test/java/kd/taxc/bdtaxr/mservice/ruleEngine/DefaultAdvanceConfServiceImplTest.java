/*
 * Checks DefaultAdvanceConfService against a single seeded custom datasource whose entry rows
 * list, per field name, the comma-separated access logic values that field allows. getDefaultValue
 * is checked over combinations of rule entity, number, table and column. getValue keeps an edited
 * value only when the column's access logic lists it, and otherwise gives another value or null.
 */
package kd.taxc.bdtaxr.mservice.ruleEngine;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import com.alibaba.fastjson.JSON;

import kd.bos.host.Store;
import kd.taxc.bdtaxr.mservice.api.ruleEngine.DefaultAdvanceConfService;
import kd.taxc.bdtaxr.servicehelper.ServiceFactory;

class DefaultAdvanceConfServiceImplTest {

    private final DefaultAdvanceConfService service = ServiceFactory.getService(DefaultAdvanceConfService.class);

    @BeforeEach
    void reset() {
        Store.clear();
        // The datasource id 1 is the 1L that the getValue test passes.
        Store.seed("tctb_custom_datasource", JSON.parseArray("[{id:1,entryentity:[{fieldname:'beginlocal',accesslogic:'qmye,qcye'},"
                + "{fieldname:'endlocal',accesslogic:'bq'},{fieldname:'amount',accesslogic:''}]}]"));
    }

    @ParameterizedTest
    @CsvSource({"tccit_profits_rule,021,gl_balance,beginlocal,sqqms", "tccit_profits_rule,021,tdm_balance_new,beginlocal,qcye",
            "tccit_profits_rule,030,gl_balance,endlocal,qmye", "tccit_other_rule,1,tcret_ccxws_zb_hb,x,total",
            "totf_rule_waterfund,1,tcvat_xgm_zb,x,total", "tccit_other_rule,1,tcvat_xgm_zb,x,bq", "x,1,tdm_balance_new,amount,bq"})
    void givesDefaultValue(String entity, String number, String table, String column, String expected) {
        // The same entity and number can give different defaults by table: 021 gives sqqms on
        // gl_balance but qcye on tdm_balance_new.
        assertEquals(expected, service.getDefaultValue(entity, number, table, column));
    }

    @ParameterizedTest
    @CsvSource({"beginlocal,qmye,qmye", "beginlocal,bnlj,qcye", "beginlocal,,qmye", "endlocal,bnlj,bq", "amount,bq,", "other,bq,"})
    void givesValueAllowedByDatasource(String column, String edited, String expected) {
        assertEquals(expected, service.getValue("x", "1", "gl_balance", column, 1L, edited));
    }
}
