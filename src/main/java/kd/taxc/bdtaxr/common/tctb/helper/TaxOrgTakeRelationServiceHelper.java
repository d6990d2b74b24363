package kd.taxc.bdtaxr.common.tctb.helper;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class TaxOrgTakeRelationServiceHelper {

    /**
     * 税务组织在期间内的取数组织关系
     */
    public static Map<String, List<Long>> getOrgRelationMapByTaxOrgs(List<Long> taxOrgIds, Date startDate, Date endDate) {
        throw new UnsupportedOperationException("pending");
    }
}
