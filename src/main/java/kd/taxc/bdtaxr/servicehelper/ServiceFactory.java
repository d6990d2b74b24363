/*
 * Resolves a service name to an implementation object by looking up a fully qualified class name
 * in one static map. The map is filled once when the class loads, and setServiceMap can add or
 * replace entries later; every caller shares the same map. The name-based getService finds the
 * class name and passes it to TypesContainer to get the instance. The Class-based overload only
 * turns the class into its simple name and uses the same lookup, so it works only when a key
 * matches that simple name.
 */
package kd.taxc.bdtaxr.servicehelper;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.resource.ResManager;

public class ServiceFactory {

    /**
     * Keys are lookup names, and values are class names that are not checked until a lookup
     * happens. A key does not always equal the simple name of its value: "RuleCalculateService"
     * maps to RuleCalService and "DeferPayApplyService" maps to DeclarePayServiceImpl. Callers
     * using the Class overload must pass a type whose simple name is the key.
     */
    private static Map<String,String> serviceMap = new HashMap<>();

    static {
        // Runs once when the class is initialized, so these entries are present before any
        // getService or setServiceMap call can reach the map.
        serviceMap.put("TemplateService","kd.taxc.bdtaxr.business.template.impl.TemplateServiceImpl");
        serviceMap.put("FormulaService","kd.taxc.bdtaxr.business.formula.impl.FormulaServiceImpl");
        serviceMap.put("DynamicRowMSService","kd.taxc.bdtaxr.business.template.impl.DynamicRowMSServiceImpl");
        serviceMap.put("SharingSchemeAutoSharService","kd.taxc.bdtaxr.business.serviceImpl.sharingscheme.SharingSchemeAutoSharServiceImpl");
        serviceMap.put("TaxableListService","kd.taxc.bdtaxr.business.serviceImpl.taxdeclare.TaxableListServiceImpl");
        serviceMap.put("AccrualListQueryService","kd.taxc.bdtaxr.mservice.accrual.AccrualListQueryServiceImpl");
        serviceMap.put("DeclareService","kd.taxc.bdtaxr.mservice.declare.DeclareServiceImpl");
        serviceMap.put("RuleCalculateService","kd.taxc.bdtaxr.mservice.rulecalculate.RuleCalService");
        serviceMap.put("BillTaxService","kd.taxc.bdtaxr.mservice.taxrule.BillTaxServiceImpl");
        serviceMap.put("BillTaxLineService","kd.taxc.bdtaxr.mservice.taxrule.BillTaxLineServiceImpl");
        serviceMap.put("BillTaxLogService","kd.taxc.bdtaxr.mservice.taxlog.BillTaxLogServiceImpl");
        serviceMap.put("DeferPayApplyService","kd.taxc.bdtaxr.mservice.applypay.DeclarePayServiceImpl");
        serviceMap.put("RuleFilterService","kd.taxc.bdtaxr.mservice.ruleEngine.RuleFilterServiceImpl");
        serviceMap.put("GlBalanceService","kd.taxc.bdtaxr.mservice.ruleEngine.GlBalanceServiceImpl");
        serviceMap.put("DefaultAdvanceConfService","kd.taxc.bdtaxr.mservice.ruleEngine.DefaultAdvanceConfServiceImpl");
        serviceMap.put("TdmBalanceFilterService","kd.taxc.bdtaxr.mservice.ruleEngine.TdmBalanceFilterServiceImpl");
        serviceMap.put("RuleEnginService","kd.taxc.bdtaxr.mservice.ruleEngine.RuleEnginServiceImpl");
        serviceMap.put("AssertAcceDepreEnginService","kd.taxc.bdtaxr.mservice.ruleEngine.AssertAcceDepreEnginServiceImpl");
        serviceMap.put("BillTaxConfigsUpgradeService","kd.taxc.bdtaxr.mservice.upgradeservice.BillTaxConfigsUpgradeService");
        serviceMap.put("DeferPayApplyUpgradeService","kd.taxc.bdtaxr.mservice.upgradeservice.DeferPayApplyUpgradeService");
        serviceMap.put("DeferPayApplyTaxTypeUpgradeService","kd.taxc.bdtaxr.mservice.upgradeservice.DeferPayApplyTaxTypeUpgradeService");
        serviceMap.put("DeclareStepsStatusService","kd.taxc.bdtaxr.common.service.DeclareStepsStatusService");
        serviceMap.put("PayRecordUpgradeService","kd.taxc.bdtaxr.formplugin.upgradeservice.PayRecordUpgradeService");
        serviceMap.put("PayRecordPaynoUpgradeService","kd.taxc.bdtaxr.formplugin.upgradeservice.PayRecordPaynoUpgradeService");
        serviceMap.put("PayRecordDeferUpgradePlugin","kd.taxc.bdtaxr.formplugin.upgradeservice.PayRecordDeferUpgradePlugin");
        serviceMap.put("PayRecordSbbnoUpgradeService","kd.taxc.bdtaxr.formplugin.upgradeservice.PayRecordSbbnoUpgradeService");
        serviceMap.put("PayRecordPayDateUpgradeService","kd.taxc.bdtaxr.formplugin.upgradeservice.PayRecordPayDateUpgradeService");
        serviceMap.put("TaxBureauDeclareService","kd.taxc.bdtaxr.mservice.declare.TaxBureauDeclareServiceImpl");
        serviceMap.put("PayRecordDetailUpgradeService","kd.taxc.bdtaxr.formplugin.upgradeservice.PayRecordDetailUpgradeService");
        serviceMap.put("DeclareMainUpgradeService","kd.taxc.bdtaxr.formplugin.upgradeservice.DeclareMainUpgradeService");
        serviceMap.put("ArchiveService","kd.taxc.bdtaxr.business.archive.impl.ArchiveServiceImpl");
        serviceMap.put("MultiDeclarePayApplyService","kd.taxc.bdtaxr.mservice.applypay.MultiDeclarePayServiceImpl");
        serviceMap.put("NsrxxRemarkUpgradeService","kd.taxc.bdtaxr.formplugin.upgradeservice.NsrxxRemarkUpgradeService");
        serviceMap.put("CustomSourceMService","kd.taxc.bdtaxr.mservice.customsource.CustomSourceMServiceImpl");
        serviceMap.put("TaxcCombineMService","kd.taxc.bdtaxr.mservice.combine.TaxcCombineMServiceImpl");
        serviceMap.put("DeclareReportJsxmFormulaInsertService","kd.taxc.bdtaxr.formplugin.upgradeservice.DeclareReportJsxmFormulaInsertService");
        serviceMap.put("FinanceTaxableListUpgradeService","kd.taxc.bdtaxr.mservice.upgradeservice.FinanceTaxableListUpgradeService");
        serviceMap.put("TaxableListDraftNoUpgradeService","kd.taxc.bdtaxr.mservice.upgradeservice.TaxableListDraftNoUpgradeService");
        serviceMap.put("TaxCodeResultUpgradeService","kd.taxc.bdtaxr.mservice.upgradeservice.TaxCodeResultUpgradeService");
        serviceMap.put("RuleFetchMainUpgradeService","kd.taxc.bdtaxr.mservice.upgradeservice.RuleFetchMainUpgradeService");
        serviceMap.put("DeclareMainTableUpgradeService","kd.taxc.bdtaxr.mservice.upgradeservice.DeclareMainTableUpgradeService");
        // This entry and several upgrade entries point outside the mservice package, for example
        // into tctb or formplugin. Any string can be stored here, because the class is only
        // resolved when getService is called.
        serviceMap.put("TaxProvisionFlexUpgradeServiceImpl","kd.taxc.tctb.mservice.upgrade.TaxProvisionFlexUpgradeServiceImpl");
        serviceMap.put("DeclareEntryTableUpgradeService","kd.taxc.bdtaxr.mservice.upgradeservice.DeclareEntryTableUpgradeService");
        serviceMap.put("DeclareBizExtendApiService","kd.taxc.bdtaxr.mservice.declare.DeclareBizExtendApiServiceImpl");
        serviceMap.put("DraftToDeclareUpgradeService","kd.taxc.bdtaxr.mservice.upgradeservice.DraftToDeclareUpgradeService");
        serviceMap.put("TaxcECServiceImpl","kd.taxc.bdtaxr.mservice.dtx.TaxcECServiceImpl");
        serviceMap.put("BdtaxrParamUpgradeService","kd.taxc.bdtaxr.mservice.upgradeservice.BdtaxrParamUpgradeService");
        serviceMap.put("WorkflowServiceDtxMService","kd.taxc.bdtaxr.mservice.wf.WorkflowServiceDtxMService");
        serviceMap.put("DeclareQueryService","kd.taxc.bdtaxr.mservice.declare.DeclareQueryServiceImpl");
        serviceMap.put("DeclareExportDataService","kd.taxc.bdtaxr.mservice.declare.DeclareExportDataServiceImpl");
        serviceMap.put("FelMService","kd.taxc.bdtaxr.mservice.fel.FelMServiceImpl");

    }

    /**
     * The class's own package is ignored, and only the simple name is used. For example, a class
     * kd.x.WorkflowServiceDtxMService looks up the key "WorkflowServiceDtxMService". The result is
     * then cast to T without checking, so a mismatched value type fails only where the caller uses
     * the object.
     */
    public static <T> T getService(Class<T> clazz) {
        return (T)getService(clazz.getSimpleName());
    }

    /**
     * An unknown name, including null (HashMap.get(null) returns null here), ends in a
     * RuntimeException and not a null return. The same class name always goes to TypesContainer,
     * so repeated calls with one name use one registration.
     */
    public static Object getService(String serviceName) {
        String className = serviceMap.get(serviceName);
        if (className == null)
            throw new RuntimeException(String.format(ResManager.loadKDString("%s对应的服务实现未找到。", "ServiceFactory_0", "taxc-bdtaxr-mservice", new Object[0]), serviceName));
        return TypesContainer.getOrRegisterSingletonInstance(className);
    }

    /**
     * HashMap.put replaces any existing entry, so this can point a built-in name at another class.
     * Getting a service by that name afterwards uses the new class name, and a new name becomes a
     * valid key. No check is made here that the class exists.
     */
    public static void setServiceMap(String serviceName, String serviceImpl) {
        serviceMap.put(serviceName,serviceImpl);
    }
}
