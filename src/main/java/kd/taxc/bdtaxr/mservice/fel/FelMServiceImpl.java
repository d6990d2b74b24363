/*
 * Evaluates formula expressions through FelService, either a single string or a whole map of named
 * expressions.
 */
package kd.taxc.bdtaxr.mservice.fel;

import java.util.HashMap;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.taxc.bdtaxr.common.refactor.formula.cal.FelService;

public class FelMServiceImpl {

    private static Log logger = LogFactory.getLog(FelMServiceImpl.class);

    public Object evalStr(String exp) {
        // Unlike evalMap, an exception thrown by eval is not caught and reaches the caller.
        return FelService.eval(exp);
    }

    public Map<String, Object> evalMap(Map<String, String> exp) {
        Map<String, Object> result = new HashMap<>();
        // Each entry is evaluated on its own. A failing expression is logged and its key is left
        // out, so the result can hold fewer keys than the input.
        for (Map.Entry<String, String> entry : exp.entrySet()) {
            try {
                Object value = FelService.eval(entry.getValue());
                result.put(entry.getKey(), value);
            } catch (Exception e) {
                logger.error("FelMServiceImpl eval:" + entry.getKey() + "," + entry.getValue(), e);
            }
        }
        return result;
    }

}
