/*
 * Rewrites auxiliary-accounting conditions in a filter JSON. Each row whose field starts with
 * "assgrp." becomes an assgrp in-condition on the gl_assgrp ids that meet the sub-field condition.
 * All other rows pass through unchanged.
 */
package kd.taxc.bdtaxr.common.service;

import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class RuleFilterConditionService {

    /**
     * 把条件JSON中的辅助核算条件（assgrp.维度）改写为 assgrp in 满足该维度条件的辅助核算组合（gl_assgrp）id
     */
    public static String queryAssgrp(String conditionJson) {
        JSONObject condition = JSON.parseObject(conditionJson);
        for (Object item : condition.getJSONArray("filterRow")) {
            JSONObject row = (JSONObject) item;
            String field = row.getString("fieldName");
            if (field.startsWith("assgrp.")) {
                // substring(7) drops the seven-character "assgrp." prefix, so "assgrp.x" queries
                // gl_assgrp on x with the row's own operator and value.
                QFilter filter = new QFilter(field.substring(7), row.getString("compareType"), row.get("value"));
                // If no gl_assgrp row matches, the value becomes an empty list.
                row.put("value", QueryServiceHelper.query("gl_assgrp", "id", new QFilter[]{filter}).stream()
                        .map(r -> r.getLong("id")).collect(Collectors.toList()));
                row.put("fieldName", "assgrp");
                row.put("compareType", "in");
            }
        }
        return condition.toJSONString();
    }
}
