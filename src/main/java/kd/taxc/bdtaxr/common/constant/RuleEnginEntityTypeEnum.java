/*
 * Enumerates the rule engine's detail entity types; each constant carries its identifier, which is
 * its own name in lowercase.
 */
package kd.taxc.bdtaxr.common.constant;

/**
 * 规则引擎的取数明细类型，决定明细行的分录类型与项目编码
 */
public enum RuleEnginEntityTypeEnum {
    YEAR_ACC_ENGINE("year_acc_engine"),
    TCCIT_YJ_FBSX("tccit_yj_fbsx"),
    TCCIT_YJ_ZLB("tccit_yj_zlb"),
    TCCIT_YJ_DMSDSE("tccit_yj_dmsdse"),
    TCCIT_YJ_PROFITS_ACCDET("tccit_yj_profits_accdet"),
    TCCIT_YJ_ASSETS_ACCDET("tccit_yj_assets_accdet"),
    TCCIT_YJ_OTHER_ACCDET("tccit_yj_other_accdet"),
    TCCIT_TECHTRANS_ACCDETAIL("tccit_techtrans_accdetail"),
    TCCIT_INCRED_ACCDETAIL("tccit_incred_accdetail"),
    TCCIT_TREDUCED_ACCDETAIL("tccit_treduced_accdetail"),
    TCCIT_ADD_DEDUCTION_DETAIL("tccit_add_deduction_detail"),
    TCCIT_NONTAX_ACCDETAIL("tccit_nontax_accdetail");

    private final String entityType;

    RuleEnginEntityTypeEnum(String entityType) {
        this.entityType = entityType;
    }

    /**
     * No reverse lookup is defined here; valueOf takes the uppercase constant name, not this
     * string.
     */
    public String getEntityType() {
        return entityType;
    }
}
