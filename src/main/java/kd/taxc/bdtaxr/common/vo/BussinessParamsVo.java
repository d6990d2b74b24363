/*
 * Plain bean carrying the organisation and the start and end dates of the period for a rule
 * calculation. The org id is kept as a String, while both period bounds are Dates.
 */
package kd.taxc.bdtaxr.common.vo;

import java.util.Date;

/**
 * 规则计算的业务参数：组织与期间
 */
public class BussinessParamsVo {

    private String orgId;
    private Date startDate;
    private Date endDate;

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }
}
