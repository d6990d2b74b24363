package kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereportcalculate;

import java.util.HashMap;
import java.util.Map;

import kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereportcalculate.service.DeclareReportCalculateService;

/**
 * 按模板类型取计算后处理器；没有处理器的类型返回 null
 */
public class DeclareReportCalculateFactory {

    private static final Map<String, DeclareReportCalculateService> HANDLERS = new HashMap<>(8);

    public static DeclareReportCalculateService createHandler(String templateType) {
        return HANDLERS.get(templateType);
    }
}
