/*
 * Finds an exchange rate for a currency pair by reading the newest bd_exrate_tree row whose
 * effective date is not after the period end. It returns zero when there is no configuration or no
 * such row.
 */
package kd.taxc.bdtaxr.common.helper;

import java.math.BigDecimal;
import java.util.Date;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.bdtaxr.common.util.string.StringUtil;

public class ExrateConvertHelper {

    /**
     * 按汇率配置JSON {"orgcur":原币,"cur":目标币} 取期间止日前最近生效的汇率（bd_exrate_tree：orgcur、cur、excval、effdate），
     * 无配置或无汇率为0
     */
    public static BigDecimal calcExrate(String exrateJson, Date startDate, Date endDate) {
        if (StringUtil.isBlank(exrateJson)) {
            return BigDecimal.ZERO;
        }
        JSONObject conf = JSON.parseObject(exrateJson);
        // The effdate bound excludes rates that start after the period, and the descending sort
        // puts the latest remaining rate at index 0.
        DynamicObjectCollection rates = QueryServiceHelper.query("bd_exrate_tree", "excval,effdate", new QFilter[]{
                new QFilter("orgcur", "=", conf.get("orgcur")), new QFilter("cur", "=", conf.get("cur")),
                new QFilter("effdate", "<=", DateUtils.getDayLast(endDate))}, "effdate desc");
        // A missing rate comes back as zero, not null, so a caller that divides by the result has
        // to check for zero first.
        return rates.isEmpty() ? BigDecimal.ZERO : rates.get(0).getBigDecimal("excval");
    }
}
