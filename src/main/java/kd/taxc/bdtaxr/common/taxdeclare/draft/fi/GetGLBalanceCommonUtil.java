/*
 * Helps read ledger data for a tax organization. create loads that organization's accounts keyed
 * by number, and parseQFilter uses that map to turn account-number conditions on gl_balance or
 * gl_voucher into account-id conditions. create's map has to be built first and passed in.
 */
package kd.taxc.bdtaxr.common.taxdeclare.draft.fi;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.vo.BdAccountVO;

public class GetGLBalanceCommonUtil {

    /**
     * 税务组织（作核算组织）的科目 bd_accountview（number、org）：科目编码 -> 科目
     */
    public static Map<String, BdAccountVO> create(Long taxOrgId) {
        Map<String, BdAccountVO> accounts = new HashMap<>(16);
        for (DynamicObject row : QueryServiceHelper.query("bd_accountview", "id,number", new QFilter[]{new QFilter("org", "=", taxOrgId)})) {
            BdAccountVO vo = new BdAccountVO();
            vo.setId(row.getLong("id"));
            vo.setNumber(row.getString("number"));
            // Accounts are keyed by number, so if two share a number, the later row replaces the
            // earlier one.
            accounts.put(vo.getNumber(), vo);
        }
        return accounts;
    }

    /**
     * 总账数据源（gl_balance、gl_voucher）的科目编码条件（account.number）换成核算组织的科目id（account in）；其他数据源原样返回
     */
    public static QFilter parseQFilter(Long taxOrgId, String entryName, QFilter filter, Map<String, BdAccountVO> accounts) {
        // && binds tighter than ||, so the filter comes back unchanged when it is null or the
        // entity is neither ledger entity.
        if (!"gl_balance".equals(entryName) && !"gl_voucher".equals(entryName) || filter == null) {
            return filter;
        }
        QFilter result = null;
        for (QFilter part : filter.recombine()) {
            if ("account.number".equals(part.getProperty())) {
                Collection<?> numbers = part.getValue() instanceof Collection ? (Collection<?>) part.getValue() : Collections.singleton(part.getValue());
                // Numbers missing from the map are dropped: numbers 1001 and 9999, with only 1001
                // loaded, become account in [id of 1001].
                part = new QFilter("account", "in", numbers.stream().map(n -> accounts.get(String.valueOf(n)))
                        .filter(Objects::nonNull).map(BdAccountVO::getId).collect(Collectors.toList()));
            }
            // Parts are rejoined with and, in the order recombine returns them.
            result = result == null ? part : result.and(part);
        }
        return result;
    }
}
