/*
 * Maps a template type to an after-calculate handler held in a fixed immutable map; only
 * "zzsybnsr" has one, and it recomputes the ynse cell of the response data from its xxse and jxse
 * cells.
 */
package kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereportcalculate;

import java.math.BigDecimal;
import java.util.Map;

import kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereportcalculate.service.DeclareReportCalculateService;

/**
 * 按模板类型取计算后处理器；没有处理器的类型返回 null
 */
public class DeclareReportCalculateFactory {

    /** 增值税一般纳税人主表：应纳税额 = 销项税额 - 进项税额 */
    private static final DeclareReportCalculateService YBNSR = (model, response, dynRowList, metaTypeMap) -> {
        // The handler acts only when the field metadata contains the ynse field of tcvat_ybnsr_zb;
        // otherwise the response comes back unchanged.
        if (metaTypeMap.containsKey("tcvat_ybnsr_zb#ynse")) {
            Map<String, String> data = response.getData();
            // Missing or empty cells count as zero, e.g. xxse "130.00" with jxse absent gives ynse
            // "130.00"; a non-numeric cell throws NumberFormatException, and the result is written
            // into the response's own data map.
            data.put("tcvat_ybnsr_zb#1#ynse", amount(data.get("tcvat_ybnsr_zb#1#xxse")).subtract(amount(data.get("tcvat_ybnsr_zb#1#jxse"))).toPlainString());
        }
        return response;
    };
    private static final Map<String, DeclareReportCalculateService> HANDLERS = Map.of("zzsybnsr", YBNSR);

    public static DeclareReportCalculateService createHandler(String templateType) {
        // Returns null for types with no handler; a null type throws NullPointerException, since
        // Map.of maps reject null lookups.
        return HANDLERS.get(templateType);
    }

    private static BigDecimal amount(String value) {
        return value == null || value.isEmpty() ? BigDecimal.ZERO : new BigDecimal(value);
    }
}
