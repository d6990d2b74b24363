/*
 * Maps a tax bureau template type from the request to the internal type through a fixed table,
 * returning the type unchanged when it has no entry.
 */
package kd.taxc.bdtaxr.business.mq.consumer.taxbureau.nxx.util;

import java.util.HashMap;
import java.util.Map;

import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;

/**
 * 税局模板类型 -> 本系统模板类型；表中没有的类型原样返回
 */
public class TemplateTypeAdapter {

    private static final Map<String, String> TYPE_MAP = new HashMap<>(8);

    static {
        TYPE_MAP.put("ybnsr", "zzsybnsr");
        TYPE_MAP.put("xgmnsr", "zzsxgmnsr");
        TYPE_MAP.put("cxws", "ccxws");
        TYPE_MAP.put("yhssb", "yhs");
    }

    public static String adapterTemplateType(DeclareRequestModel model) {
        String templateType = model.getTemplateType();
        // An unmapped type, including null, is returned as given.
        return TYPE_MAP.getOrDefault(templateType, templateType);
    }
}
