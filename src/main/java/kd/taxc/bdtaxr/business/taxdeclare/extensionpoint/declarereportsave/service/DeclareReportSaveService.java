/*
 * Declares the hook that stores type-specific business data after a declaration report is saved.
 */
package kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereportsave.service;

import java.util.Map;

/**
 * 申报表保存后按模板类型保存业务数据
 */
public interface DeclareReportSaveService {

    void saveBusinessData(Map<String, Object> paramMap, Map<String, Object> resultMap);
}
