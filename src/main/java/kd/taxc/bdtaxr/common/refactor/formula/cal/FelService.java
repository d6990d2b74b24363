/*
 * Evaluates Fel expressions with one engine instance shared by all callers and returns whatever
 * the engine yields.
 */
package kd.taxc.bdtaxr.common.refactor.formula.cal;

import com.greenpineyu.fel.FelEngine;
import com.greenpineyu.fel.FelEngineImpl;

/**
 * Fel 表达式求值
 */
public class FelService {

    private static final FelEngine ENGINE = new FelEngineImpl();

    public static Object eval(String exp) {
        return ENGINE.eval(exp);
    }
}
