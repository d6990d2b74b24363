package kd.taxc.bdtaxr.business.service.taxdeclare;

import java.util.List;
import java.util.Map;

import kd.taxc.bdtaxr.common.dto.TaxDeclareSaveDataDto;

/**
 * 申报表保存
 */
public interface SavetaxDeclareService {

    /**
     * 保存主表与单元格行，返回结果（含保存后的申报表id）
     */
    Map<String, String> saveTaxDeclare(TaxDeclareSaveDataDto saveDataDto);

    /**
     * 保存申报表的风险项，并更新申报表风险状态
     */
    void saveRiskItem(String sbbId, List<Map<String, String>> riskItems, String templateType, int riskSource);
}
