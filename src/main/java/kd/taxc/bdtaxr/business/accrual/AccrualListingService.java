package kd.taxc.bdtaxr.business.accrual;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 计提台账
 */
public class AccrualListingService {

    public List<Map<String, Object>> query(List<Long> orgList, List<String> categoryList, Date accrualDate) {
        throw new UnsupportedOperationException("pending");
    }

    public List<Map<String, Object>> queryTaxableList(List<Map<String, Object>> categoryOrgList, Date accrualDate) {
        throw new UnsupportedOperationException("pending");
    }

    public void updateAccrualListToDB() {
        throw new UnsupportedOperationException("pending");
    }

    public void updateAccrualListToDB(Date declareDate, List<Long> orgList, List<String> sbbCategories) {
        throw new UnsupportedOperationException("pending");
    }
}
