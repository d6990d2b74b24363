package kd.taxc.bdtaxr.common.helper;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * 自定义数据源取数汇总
 */
public class TaxcCustomSourceDataServiceHelper {

    /**
     * 单个组织：申报表数据源按单元格（行#列）取数合计
     */
    public static BigDecimal queryBizDataRetSum(Long orgId, Date startDate, Date endDate, Long datasourceId, String selectKey,
                                                String entity, String whereFilter, String accesslogic, Long categoryId) {
        throw new UnsupportedOperationException("pending");
    }

    /**
     * 多个组织：财报过滤类数据源按金额字段取数合计
     */
    public static BigDecimal queryBizDataRetSum(List<Long> orgIds, Date startDate, Date endDate, Long datasourceId, String selectKey,
                                                String entity, String whereFilter, String accesslogic) {
        throw new UnsupportedOperationException("pending");
    }
}
