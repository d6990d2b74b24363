/*
 * Checks expression evaluation in FelMServiceImpl. evalStr returns the computed value and lets a
 * parse failure escape as a RuntimeException. evalMap evaluates each named expression and drops
 * any that fail instead of throwing.
 */
package kd.taxc.bdtaxr.mservice.fel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.taxc.bdtaxr.servicehelper.ServiceFactory;

class FelMServiceImplTest {
    private final FelMServiceImpl fel = (FelMServiceImpl) ServiceFactory.getService("FelMService");

    @Test
    void evalStrComputesAndRethrows() {
        // Compares through the string form and compareTo, so 7, 7.0 or an Integer all pass;
        // precedence makes it 1+6.
        assertEquals(0, new BigDecimal("7").compareTo(new BigDecimal(fel.evalStr("1+2*3").toString())));
        assertThrows(RuntimeException.class, () -> fel.evalStr("1+"));
    }

    @Test
    void evalMapLeavesOutFailedExpression() {
        Map<String, String> exp = new HashMap<>();
        exp.put("ok", "2*5");
        exp.put("bad", "1+");
        Map<String, Object> result = fel.evalMap(exp);
        assertEquals("10", result.get("ok").toString());
        // A size of 1 shows that "bad" is left out entirely, not mapped to null.
        assertEquals(1, result.size());
    }
}
