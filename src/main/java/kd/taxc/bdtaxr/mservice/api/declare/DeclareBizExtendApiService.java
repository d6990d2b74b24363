/*
 * Declares a batch payment call that takes parameter maps and returns Long values.
 */
package kd.taxc.bdtaxr.mservice.api.declare;

import java.util.List;
import java.util.Map;

public interface DeclareBizExtendApiService {

    /**
     * 批量缴款
     * @param paramList
     * @return
     */
    List<Long> batchPay(List<Map<String, Object>> paramList);
}
