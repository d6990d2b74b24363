package kd.taxc.bdtaxr.business.serviceImpl.taxdeclare;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.taxc.bdtaxr.business.service.taxdeclare.RiskDataService;

public class RiskDataServiceImpl implements RiskDataService {

    @Override
    public List<Map<String, String>> queryTctrcResultByTax(String taxType, Date startDate, Date endDate) {
        throw new UnsupportedOperationException("pending");
    }
}
