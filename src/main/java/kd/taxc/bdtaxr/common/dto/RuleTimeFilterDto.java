/*
 * Holds the inputs and outputs of setting a rule's period filter: the advanced configuration code,
 * the period, a filter list to append to, field names from fieldMap, and the entry name. After
 * construction, only the period, selectFieldwithid and amountField can change.
 */
package kd.taxc.bdtaxr.common.dto;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;

/**
 * 按高级配置设置取数期间过滤：setRuleConfigTimeFilter 往 filterList 追加期间条件，并回写调整后的期间
 */
public class RuleTimeFilterDto {

    private String advancedconf;
    private Date startdate;
    private Date enddate;
    /**
     * Stored as given and not copied, so conditions appended through getFilterList land in the
     * caller's own list.
     */
    private List<QFilter> filterList;
    private String fieldsubname;
    /** RuleConfigUtils.get 的结果：orgstate、datastate、yearstate、monthstate、accessmap 字段名 */
    private Map<String, String> fieldMap;
    private String entryName;
    private String selectFieldwithid;
    private String amountField;

    public RuleTimeFilterDto(String advancedconf, Date startdate, Date enddate, List<QFilter> filterList,
                             String fieldsubname, Map<String, String> fieldMap, String entryName) {
        this.advancedconf = advancedconf;
        this.startdate = startdate;
        this.enddate = enddate;
        this.filterList = filterList;
        this.fieldsubname = fieldsubname;
        this.fieldMap = fieldMap;
        this.entryName = entryName;
    }

    public String getAdvancedconf() {
        return advancedconf;
    }

    public Date getStartdate() {
        return startdate;
    }

    /**
     * Lets the filter step write back an adjusted period start, read later through getStartdate.
     */
    public void setStartdate(Date startdate) {
        this.startdate = startdate;
    }

    public Date getEnddate() {
        return enddate;
    }

    public void setEnddate(Date enddate) {
        this.enddate = enddate;
    }

    public List<QFilter> getFilterList() {
        return filterList;
    }

    /**
     * Returns the map passed to the constructor, which is null if null was passed.
     */
    public Map<String, String> getFieldMap() {
        return fieldMap;
    }

    public void setSelectFieldwithid(String selectFieldwithid) {
        this.selectFieldwithid = selectFieldwithid;
    }

    public void setAmountField(String amountField) {
        this.amountField = amountField;
    }
}
