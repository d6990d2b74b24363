package kd.taxc.bdtaxr.common.helper;

import java.math.BigDecimal;
import java.util.Date;

public class ExrateConvertHelper {

    /**
     * 按汇率配置JSON计算期间内的汇率
     */
    public static BigDecimal calcExrate(String exrateJson, Date startDate, Date endDate) {
        throw new UnsupportedOperationException("pending");
    }
}
