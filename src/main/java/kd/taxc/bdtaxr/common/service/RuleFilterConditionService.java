package kd.taxc.bdtaxr.common.service;

public class RuleFilterConditionService {

    /**
     * 把条件JSON中的辅助核算（assgrp）条件改写为可查询的条件
     */
    public static String queryAssgrp(String conditionJson) {
        throw new UnsupportedOperationException("pending");
    }
}
