package kd.taxc.bdtaxr.business.formula.impl;

import java.util.List;
import java.util.Map;

import kd.taxc.bdtaxr.business.formula.FormulaService;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;

public class FormulaServiceImpl implements FormulaService {

    @Override
    public List<Map<String, String>> checkFormulasNew(DeclareRequestModel declareModel, Map<String, String> data,
                                                      Map<String, Object> paramMap, List<Map<String, Object>> dynRowList) {
        throw new UnsupportedOperationException("pending");
    }
}
