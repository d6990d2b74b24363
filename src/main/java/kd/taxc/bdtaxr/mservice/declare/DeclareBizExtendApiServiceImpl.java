/*
 * Implements the batch payment contract by passing the parameter list straight to the static
 * DeclareBizExtendHelper.batchPay and returning its list; no checks, logging or error handling are
 * added.
 */
package kd.taxc.bdtaxr.mservice.declare;

import java.util.List;
import java.util.Map;

import kd.taxc.bdtaxr.business.subplugin.declare.DeclareBizExtendHelper;
import kd.taxc.bdtaxr.mservice.api.declare.DeclareBizExtendApiService;

public class DeclareBizExtendApiServiceImpl implements DeclareBizExtendApiService {
    @Override
    public List<Long> batchPay(List<Map<String, Object>> paramList) {
        return DeclareBizExtendHelper.batchPay(paramList);
    }
}
