// Stand-in for the suite's SDK: the pay extension point of declarations.
package kd.sdk.taxc.bdtaxr.extpoint;

import java.util.List;
import java.util.Map;

public interface IDeclarePayExtService {
    List<Long> batchPay(List<Map<String, Object>> paramList);
}
