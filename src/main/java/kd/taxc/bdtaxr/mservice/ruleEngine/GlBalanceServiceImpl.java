/*
 * Decides whether a rule field reads an opening or closing balance. The table name must match
 * exactly, and the advanced config must equal the QCYE or QMYE code.
 */
package kd.taxc.bdtaxr.mservice.ruleEngine;

import kd.taxc.bdtaxr.common.enums.RuleConfigEnum;
import kd.taxc.bdtaxr.mservice.api.ruleEngine.GlBalanceService;

public class GlBalanceServiceImpl implements GlBalanceService {

    @Override
    public boolean financeBeginEnd(String fieldsubname, String advancedconf) {
        // Putting the literal first makes a null fieldsubname give false instead of throwing.
        return "gl_balance".equals(fieldsubname) && isBeginEnd(advancedconf);
    }

    @Override
    public boolean tdmBalanceNew(String fieldsubname, String advancedconf) {
        return "tdm_balance_new".equals(fieldsubname) && isBeginEnd(advancedconf);
    }

    private boolean isBeginEnd(String advancedconf) {
        // A null or other config code, such as the TOTAL code, gives false.
        return RuleConfigEnum.QCYE.getRuleConfigCode().equals(advancedconf) || RuleConfigEnum.QMYE.getRuleConfigCode().equals(advancedconf);
    }
}
