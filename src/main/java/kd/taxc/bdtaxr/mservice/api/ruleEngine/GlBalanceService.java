package kd.taxc.bdtaxr.mservice.api.ruleEngine;

/**
 * 余额类取数判断
 */
public interface GlBalanceService {

    /**
     * 财务数据源按期初/期末余额取数
     */
    boolean financeBeginEnd(String fieldsubname, String advancedconf);

    /**
     * tdm_balance_new 按期初/期末余额取数
     */
    boolean tdmBalanceNew(String fieldsubname, String advancedconf);
}
