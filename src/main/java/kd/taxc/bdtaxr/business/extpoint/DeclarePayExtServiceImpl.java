package kd.taxc.bdtaxr.business.extpoint;

import java.util.List;
import java.util.Map;

import kd.sdk.taxc.bdtaxr.extpoint.IDeclarePayExtService;

/**
 * 申报缴款扩展：每张申报表生成一条缴款记录，返回记录 id
 */
public class DeclarePayExtServiceImpl implements IDeclarePayExtService {

    @Override
    public List<Long> batchPay(List<Map<String, Object>> paramList) {
        throw new UnsupportedOperationException("pending");
    }
}
