package kd.taxc.bdtaxr.common.taxdeclare.draft.fi;

import java.util.Map;

import kd.bos.orm.query.QFilter;
import kd.taxc.bdtaxr.common.vo.BdAccountVO;

public class GetGLBalanceCommonUtil {

    /**
     * 税务组织对应核算组织的科目：科目编码 -> 科目
     */
    public static Map<String, BdAccountVO> create(Long taxOrgId) {
        throw new UnsupportedOperationException("pending");
    }

    /**
     * 总账数据源（gl_balance、gl_voucher）的科目条件换成核算组织的科目；其他数据源原样返回
     */
    public static QFilter parseQFilter(Long taxOrgId, String entryName, QFilter filter, Map<String, BdAccountVO> accounts) {
        if (!"gl_balance".equals(entryName) && !"gl_voucher".equals(entryName)) {
            return filter;
        }
        throw new UnsupportedOperationException("pending");
    }
}
