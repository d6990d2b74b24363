package kd.taxc.bdtaxr.common.declare.helper;

import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.declare.model.response.DeclareResponseModel;

public class DeclareServiceHelper {

    /**
     * 查询申报表（按id，否则按组织、模板类型与期间）及其单元格数据
     */
    public static DeclareResponseModel queryData(DeclareRequestModel model) {
        throw new UnsupportedOperationException("pending");
    }

    /**
     * 清空申报表的单元格数据与风险项
     */
    public static void resetBySbbId(DeclareRequestModel model) {
        throw new UnsupportedOperationException("pending");
    }
}
