package kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereportsave;

import java.util.HashMap;
import java.util.Map;

import kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereportsave.service.DeclareReportSaveService;

/**
 * 按模板类型取保存处理器；没有处理器的类型返回 null
 */
public class DeclareReportSaveFactory {

    private static final Map<String, DeclareReportSaveService> HANDLERS = new HashMap<>(8);

    public static DeclareReportSaveService createHandler(String templateType) {
        return HANDLERS.get(templateType);
    }
}
