/*
 * Saves declarations and their risk items. saveTaxDeclare loads the main row by the DTO's id,
 * fills in the header from the request when needed, stamps the save time, saves it and then writes
 * the cell values. saveRiskItem replaces the risk rows of one source for a declaration. It then
 * sets the declaration's risk status from whether any risk rows remain, so it must run after that
 * declaration's main row exists.
 */
package kd.taxc.bdtaxr.business.serviceImpl.taxdeclare;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.bdtaxr.business.service.taxdeclare.SavetaxDeclareService;
import kd.taxc.bdtaxr.common.declare.helper.DeclareServiceHelper;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.dto.TaxDeclareSaveDataDto;

public class SavetaxDeclareServiceImpl implements SavetaxDeclareService {

    @Override
    public Map<String, String> saveTaxDeclare(TaxDeclareSaveDataDto saveDataDto) {
        DeclareRequestModel model = saveDataDto.getDeclareRequestModel();
        // The id must refer to an existing main row, such as the one beforeSave creates for a new
        // declaration.
        Long id = saveDataDto.getSbbId();
        DynamicObject main = BusinessDataServiceHelper.loadSingle(id, DeclareServiceHelper.MAIN);
        // 按id找到的申报表保留自身的组织、类型、模板与期间，新申报表取请求的
        if (!id.equals(model.getId())) {
            main.set("org", model.getOrgId());
            main.set("type", model.getTemplateType());
            main.set("templateid", model.getTemplateId());
            main.set("skssqq", model.getSkssqq());
            main.set("skssqz", model.getSkssqz());
        }
        // The create time is reset on every save, not only the first.
        main.set("createtime", new Date());
        SaveServiceHelper.save(new DynamicObject[]{main});
        // Cells are written after the main row is saved, under the same id.
        DeclareServiceHelper.writeCells(id, saveDataDto.getData());
        Map<String, String> result = new HashMap<>(2);
        result.put("id", String.valueOf(id));
        return result;
    }

    @Override
    public void saveRiskItem(String sbbId, List<Map<String, String>> riskItems, String templateType, int riskSource) {
        Long id = Long.valueOf(sbbId);
        // Only rows of this risk source are replaced; risk items from other sources stay.
        DeleteServiceHelper.delete(DeclareServiceHelper.RISK, new QFilter("sbbid", "=", id).and("risksource", "=", riskSource).toArray());
        List<DynamicObject> rows = new ArrayList<>();
        for (Map<String, String> item : riskItems) {
            DynamicObject row = BusinessDataServiceHelper.newDynamicObject(DeclareServiceHelper.RISK);
            row.set("sbbid", id);
            row.set("formula", item.get("formula"));
            row.set("message", item.get("message"));
            row.set("risksource", riskSource);
            rows.add(row);
        }
        SaveServiceHelper.save(rows.toArray(new DynamicObject[0]));
        DynamicObject main = BusinessDataServiceHelper.loadSingle(id, DeclareServiceHelper.MAIN);
        // Status is 1 if any risk row of any source remains, so an empty riskItems list clears
        // this source but can leave the status at 1.
        main.set("riskstatus", QueryServiceHelper.exists(DeclareServiceHelper.RISK, new QFilter("sbbid", "=", id).toArray()) ? "1" : "0");
        SaveServiceHelper.save(new DynamicObject[]{main});
    }
}
