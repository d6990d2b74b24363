package kd.taxc.bdtaxr.business.service.taxdeclare;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 风险数据
 */
public interface RiskDataService {

    /**
     * 某税种在时间段内生成的风险结果
     */
    List<Map<String, String>> queryTctrcResultByTax(String taxType, Date startDate, Date endDate);
}
