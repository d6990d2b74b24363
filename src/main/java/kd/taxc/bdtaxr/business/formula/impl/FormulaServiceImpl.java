/*
 * Runs a template's stored check formulas against declaration cell data. For each formula it
 * substitutes every braced cell key with that cell's value and evaluates the resulting expression
 * with FelService. Every formula whose result is not exactly Boolean true becomes a risk entry
 * holding the formula text and its message.
 */
package kd.taxc.bdtaxr.business.formula.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.business.formula.FormulaService;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.refactor.formula.cal.FelService;

/**
 * 校验公式存于 bdtaxr_declare_formula（templateid, formula, message）；公式中的 {实体#行号#字段} 取单元格值
 * （空为 0，非数字按文本），求值不为 true 的公式返回一行风险项（formula, message）
 */
public class FormulaServiceImpl implements FormulaService {

    /**
     * Captures the text between braces, up to the first closing brace; it must match a key of data
     * exactly.
     */
    private static final Pattern CELL = Pattern.compile("\\{([^}]+)}");

    @Override
    public List<Map<String, String>> checkFormulasNew(DeclareRequestModel declareModel, Map<String, String> data,
                                                      Map<String, Object> paramMap, List<Map<String, Object>> dynRowList) {
        List<Map<String, String>> risks = new ArrayList<>();
        for (DynamicObject row : QueryServiceHelper.query("bdtaxr_declare_formula", "formula,message",
                new QFilter[]{new QFilter("templateid", "=", declareModel.getTemplateId())})) {
            String formula = row.getString("formula");
            Matcher matcher = CELL.matcher(formula);
            // StringBuffer is the buffer type taken by this appendReplacement overload.
            StringBuffer exp = new StringBuffer();
            while (matcher.find()) {
                String value = data.get(matcher.group(1));
                // Null or empty becomes 0, a plain decimal is wrapped in parentheses and anything
                // else is quoted as text: "12.5" gives (12.5), "-3" gives (-3) so an expression
                // like a-{x} stays valid, and "1e3" or "abc" are quoted.
                value = value == null || value.isEmpty() ? "0" : value.matches("-?\\d+(\\.\\d+)?") ? "(" + value + ")" : "'" + value + "'";
                // quoteReplacement keeps $ and \ in values literal instead of being read as group
                // references.
                matcher.appendReplacement(exp, Matcher.quoteReplacement(value));
            }
            matcher.appendTail(exp);
            // False, null or any non-Boolean result all count as a failed check.
            if (!Boolean.TRUE.equals(FelService.eval(exp.toString()))) {
                Map<String, String> risk = new HashMap<>(2);
                risk.put("formula", formula);
                risk.put("message", row.getString("message"));
                risks.add(risk);
            }
        }
        return risks;
    }
}
