package kd.taxc.bdtaxr.mservice.ruleEngine;

import kd.taxc.bdtaxr.mservice.api.ruleEngine.GlBalanceService;

public class GlBalanceServiceImpl implements GlBalanceService {

    @Override
    public boolean financeBeginEnd(String fieldsubname, String advancedconf) {
        throw new UnsupportedOperationException("pending");
    }

    @Override
    public boolean tdmBalanceNew(String fieldsubname, String advancedconf) {
        throw new UnsupportedOperationException("pending");
    }
}
