/*
 * Maps each of three annual detail entities to the short entry type of its entries; get resolves
 * an entity name so callers can read getEntryType.
 */
package kd.taxc.bdtaxr.common.enums;

/**
 * 年度汇缴取数明细实体与其分录类型
 */
public enum YearProfitRuleTypeEnum {
    PROFITS("tccit_profits_accdetail", "profits"),
    ASSETS("tccit_assets_accdetail", "assets"),
    OTHER("tccit_other_accdetail", "other");

    private final String entityType;
    private final String entryType;

    YearProfitRuleTypeEnum(String entityType, String entryType) {
        this.entityType = entityType;
        this.entryType = entryType;
    }

    public String getEntryType() {
        return entryType;
    }

    /**
     * 按取数明细实体找类型，未登记的实体返回null
     */
    public static YearProfitRuleTypeEnum get(String entityType) {
        // Scans the three constants in turn. The constant's own name receives equals, so a null
        // argument just finds no match and yields null.
        for (YearProfitRuleTypeEnum value : values()) {
            if (value.entityType.equals(entityType)) {
                return value;
            }
        }
        return null;
    }
}
