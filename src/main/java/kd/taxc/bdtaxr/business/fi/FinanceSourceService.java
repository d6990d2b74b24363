package kd.taxc.bdtaxr.business.fi;

import java.util.Date;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.orm.query.QFilter;

/**
 * 一体化（财务）数据源取数
 */
public class FinanceSourceService {

    public boolean isFinanceSource(String entryName) {
        throw new UnsupportedOperationException("pending");
    }

    public DataSet fetchData(Long taxOrgId, Date startDate, Date endDate, Long tableId, String selectFields,
                             List<QFilter> whereFilter, String accesslogic, Long categoryId) {
        throw new UnsupportedOperationException("pending");
    }
}
