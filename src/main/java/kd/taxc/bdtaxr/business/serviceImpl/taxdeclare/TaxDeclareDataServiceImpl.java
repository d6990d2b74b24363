package kd.taxc.bdtaxr.business.serviceImpl.taxdeclare;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.taxc.bdtaxr.business.service.taxdeclare.TaxDeclareDataService;
import kd.taxc.bdtaxr.common.declare.helper.DeclareServiceHelper;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.declare.model.response.DeclareResponseModel;
import kd.taxc.bdtaxr.common.util.metadata.domain.EntityField;

/**
 * Plain stand-in of the declaration calculation: each cell (实体#行号#字段) of a template field in typeMap
 * takes the value of the stored declaration of the model (tcvat_nsrxx by id, else org/type/period, and its
 * sub-entity rows by sbbid), overridden by the request's businessMap entry of the same cell key.
 */
public class TaxDeclareDataServiceImpl implements TaxDeclareDataService {

    @Override
    public DeclareResponseModel refreshData(DeclareRequestModel declareModel, Map<String, EntityField> typeMap) {
        DeclareResponseModel response = new DeclareResponseModel();
        DynamicObject main = DeclareServiceHelper.queryMain(declareModel);
        Map<String, String> cells = new HashMap<>(64);
        if (main != null) {
            response.setId(main.getLong("id"));
            cells.putAll(DeclareServiceHelper.readCells(response.getId(), declareModel.getMetaDataMap().values()));
        }
        cells.putAll(declareModel.getBusinessMap());
        cells.forEach((key, value) -> {
            String[] parts = key.split("#");
            if (parts.length == 3 && typeMap.containsKey(parts[0] + "#" + parts[2])) {
                response.getData().put(key, value);
            }
        });
        response.setParamMap(new HashMap<>(declareModel.getBusinessMap()));
        response.setDynRowList(new ArrayList<>());
        return response;
    }
}
