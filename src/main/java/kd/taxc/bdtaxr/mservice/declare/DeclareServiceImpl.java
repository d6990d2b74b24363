/*
 * Serves declaration requests that arrive as JSON. queryData and resetBySbbId deserialize a
 * DeclareRequestModel and hand it to DeclareServiceHelper, while generateSbb builds and saves a
 * declaration report from start to end. generateSbb runs a fixed chain: build the request, refresh
 * the data, apply an optional template-specific after-calculate handler, run the pre-save check,
 * prepare the save, save, run the template-specific and extension business-data saves, then check
 * formulas and store risk items. Any exception in that chain is caught, and its message is
 * returned inside the serialized response.
 */
package kd.taxc.bdtaxr.mservice.declare;

import com.google.common.collect.Maps;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.taxc.bdtaxr.business.formula.FormulaService;
import kd.taxc.bdtaxr.business.formula.impl.FormulaServiceImpl;
import kd.taxc.bdtaxr.business.multidideclare.DeclareReportHelpService;
import kd.taxc.bdtaxr.business.service.taxdeclare.DeclareRequestService;
import kd.taxc.bdtaxr.business.service.taxdeclare.SavetaxDeclareService;
import kd.taxc.bdtaxr.business.service.taxdeclare.TaxDeclareDataService;
import kd.taxc.bdtaxr.business.serviceImpl.taxdeclare.DeclareRequestServiceImpl;
import kd.taxc.bdtaxr.business.serviceImpl.taxdeclare.SavetaxDeclareServiceImpl;
import kd.taxc.bdtaxr.business.serviceImpl.taxdeclare.TaxDeclareDataServiceImpl;
import kd.taxc.bdtaxr.business.subplugin.declare.DeclareBizExtendHelper;
import kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereportcalculate.DeclareReportCalculateFactory;
import kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereportcalculate.service.DeclareReportCalculateService;
import kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereportsave.DeclareReportSaveFactory;
import kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereportsave.service.DeclareReportSaveService;
import kd.taxc.bdtaxr.common.declare.helper.DeclareServiceHelper;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.declare.model.response.DeclareResponseModel;
import kd.taxc.bdtaxr.common.declare.model.result.BaseResult;
import kd.taxc.bdtaxr.common.dto.TaxDeclareSaveDataDto;
import kd.taxc.bdtaxr.common.enums.DeclareSaveSourceEnum;
import kd.taxc.bdtaxr.common.refactor.declare.savecheck.TaxDeclareCheckFactory;
import kd.taxc.bdtaxr.common.util.metadata.domain.EntityField;
import kd.taxc.bdtaxr.formplugin.pluginService.taxdeclare.TaxDeclarePluginService;
import kd.taxc.bdtaxr.mservice.api.declare.DeclareService;

public class DeclareServiceImpl implements DeclareService {


    private DeclareRequestService declareRequestService = new DeclareRequestServiceImpl();

    private TaxDeclareDataService taxDeclareDataService = new TaxDeclareDataServiceImpl();

    private SavetaxDeclareService savetaxDeclareService = new SavetaxDeclareServiceImpl();

    /**
     * Static, so a single FormulaServiceImpl is shared by all instances; it is used only for the
     * final formula check.
     */
    private static FormulaService formulaService = new FormulaServiceImpl();

    /**
     * Left unset at construction; generateSbb reassigns it on each call from the template type,
     * and the factory may return null.
     */
    private DeclareReportSaveService declareReportSaveService;

    private static final Log LOGGER = LogFactory.getLog(DeclareServiceImpl.class);

    /**
     * @return String
     * @description DeclareModel参数
     **/
    @Override
    public String queryData(String declareModelJson) {
        // There is no try/catch, so deserialization or helper failures reach the caller.
        DeclareRequestModel declareModel = SerializationUtils.fromJsonString(declareModelJson,
                DeclareRequestModel.class);
        DeclareResponseModel responseModel = DeclareServiceHelper.queryData(declareModel);
        return SerializationUtils.toJsonString(responseModel);
    }

    /**
     * 自动生成申报表
     *
     * @param declareRequestJson
     * @return
     */
    @Override
    public String generateSbb(String declareRequestJson) {
        // Created before the try so that a failure at any step still yields a serialized response
        // that carries the error message.
        DeclareResponseModel declareResponseModel = new DeclareResponseModel();
        try {
            DeclareRequestModel declareModel = declareRequestService.build(declareRequestJson);

            // 整合申报主表所有字段
            Map<String, EntityField> typeMap = TaxDeclarePluginService.getAllFieldTypeToShow(declareModel.getMetaDataMap());
            // 获取申报数据
            declareResponseModel = taxDeclareDataService.refreshData(declareModel, typeMap);

            // 计算后执行申报表差异化处理逻辑
            DeclareReportCalculateService handler = DeclareReportCalculateFactory.createHandler(declareModel.getTemplateType());
            // The handler is null for template types with no calculate extension, and the
            // refreshed data then goes on unchanged; afterCalculate may replace the whole response
            // model.
            if (handler != null) {
                // Field types are reread from the metadata here, separately from the typeMap used
                // for refreshing.
                Map<String, EntityField> metaTypeMap = DeclareReportHelpService.getEntityFieldsByMetadata(declareModel, null);
                declareResponseModel = handler.afterCalculate(declareModel, declareResponseModel, declareResponseModel.getDynRowList(), metaTypeMap);
            }

            // 执行插件保存前检验
            BaseResult baseResult = TaxDeclareCheckFactory.createHandler(declareModel.getTemplateType()).beforeSaveCheck(Maps.newHashMap(), declareResponseModel.getData(), declareResponseModel);
            // When the check returns anything other than OK, generateSbb returns before any save,
            // and the response carries the check's message.
            if (!BaseResult.OK.equals(baseResult.getCode())) {
                declareResponseModel.setErrorMessage(baseResult.getMessage());
                return SerializationUtils.toJsonString(declareResponseModel);
            }

            // 公共数据预处理
            TaxDeclareSaveDataDto taxDeclareSaveDataDto = DeclareReportHelpService.beforeSave(declareModel, declareModel,
                    null, new HashMap<>(16),
                    new HashMap<>(16), declareResponseModel.getData(), declareResponseModel, null, null, DeclareSaveSourceEnum.SERVER);

            // 保存
            taxDeclareSaveDataDto.setSbbId(declareResponseModel.getId());
            // The String-valued result is then copied into resultMapTmp as an Object map for the
            // business-data savers.
            Map<String, String> resultMap = savetaxDeclareService.saveTaxDeclare(taxDeclareSaveDataDto);

            // Later puts overwrite earlier ones. Extend params go in first and the fixed keys
            // override them. For example, extendParams orgId=5 and a model orgId of 7 leave 7,
            // unless businessMap also holds orgId.
            Map<String, Object> paramMap = new HashMap<>(1);
            if (declareModel.getExtendParams() != null) {
                paramMap.putAll(declareModel.getExtendParams());
            }
            paramMap.put("orgId", declareModel.getOrgId());
            paramMap.put("skssqq", declareModel.getSkssqq());
            paramMap.put("skssqz", declareModel.getSkssqz());
            paramMap.put("Id", declareModel.getId());
            paramMap.putAll(declareModel.getBusinessMap());
            // This overwrites any remarks entry that businessMap put in, using
            // getBusinessValue("remarks").
            paramMap.put("remarks", declareModel.getBusinessValue("remarks"));
            Map<String, Object> resultMapTmp = new HashMap<>(resultMap);

            // Template keys are added after businessMap, so they win over same-named business
            // entries.
            paramMap.put("templateId", declareModel.getTemplateId());
            paramMap.put("templateType", declareModel.getTemplateType());
            // When no template-specific saver exists, only the generic extension save below runs.
            declareReportSaveService = DeclareReportSaveFactory.createHandler(declareModel.getTemplateType());
            if (declareReportSaveService != null) {
                declareReportSaveService.saveBusinessData(paramMap, resultMapTmp);
            }
            // 保存扩展业务数据
            DeclareBizExtendHelper.saveBusinessData(paramMap, resultMapTmp);

            // 执行公式检验并保存风险项
            List<Map<String, String>> riskItems = formulaService.checkFormulasNew(declareModel, declareResponseModel.getData(), declareResponseModel.getParamMap(), declareResponseModel.getDynRowList());
            // Risk items are stored under the response's id as text, so that id must be set by
            // this point.
            savetaxDeclareService.saveRiskItem(declareResponseModel.getId().toString(), riskItems, null, 2);
        } catch (Exception e) {
            declareResponseModel.setErrorMessage(e.getMessage());
            LOGGER.error("生成申报表失败，失败原因：", e);
        }
        // The same JSON shape is returned on success and on failure; a failure is marked only by
        // the error message.
        return SerializationUtils.toJsonString(declareResponseModel);
    }

    @Override
    public void resetBySbbId(String declareModelJson) {
        DeclareRequestModel declareModel = SerializationUtils.fromJsonString(declareModelJson,
                DeclareRequestModel.class);
        // Nothing is returned, and exceptions from the helper propagate to the caller.
        DeclareServiceHelper.resetBySbbId(declareModel);
    }
}
