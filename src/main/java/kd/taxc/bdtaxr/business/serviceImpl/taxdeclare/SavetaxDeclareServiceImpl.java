package kd.taxc.bdtaxr.business.serviceImpl.taxdeclare;

import java.util.List;
import java.util.Map;

import kd.taxc.bdtaxr.business.service.taxdeclare.SavetaxDeclareService;
import kd.taxc.bdtaxr.common.dto.TaxDeclareSaveDataDto;

public class SavetaxDeclareServiceImpl implements SavetaxDeclareService {

    @Override
    public Map<String, String> saveTaxDeclare(TaxDeclareSaveDataDto saveDataDto) {
        throw new UnsupportedOperationException("pending");
    }

    @Override
    public void saveRiskItem(String sbbId, List<Map<String, String>> riskItems, String templateType, int riskSource) {
        throw new UnsupportedOperationException("pending");
    }
}
