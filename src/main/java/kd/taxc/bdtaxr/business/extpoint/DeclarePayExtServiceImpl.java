/*
 * Creates one payment record per parameter item, copies the org, type and period from the
 * referenced declaration when one is found, saves all records in one call, and returns their ids
 * in input order.
 */
package kd.taxc.bdtaxr.business.extpoint;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.sdk.taxc.bdtaxr.extpoint.IDeclarePayExtService;

/**
 * 申报缴款扩展：参数每项 {sbbid: 申报表 tcvat_nsrxx 的 id, amount: 缴款金额}，
 * 每张申报表生成一条缴款记录 bdtaxr_declare_payrecord（带申报表的组织、类型、期间），返回记录 id
 */
public class DeclarePayExtServiceImpl implements IDeclarePayExtService {

    @Override
    public List<Long> batchPay(List<Map<String, Object>> paramList) {
        List<DynamicObject> records = new ArrayList<>(paramList.size());
        // All records of one batch share this single pay timestamp.
        Date now = new Date();
        for (Map<String, Object> param : paramList) {
            DynamicObject record = BusinessDataServiceHelper.newDynamicObject("bdtaxr_declare_payrecord");
            record.set("sbbid", param.get("sbbid"));
            record.set("amount", param.get("amount"));
            record.set("paydate", now);
            // One lookup per item; if no declaration has this id, the record is still saved, but
            // without org, type or period.
            DynamicObject sbb = QueryServiceHelper.queryOne("tcvat_nsrxx", "org,type,skssqq,skssqz",
                    new QFilter[]{new QFilter("id", "=", record.getLong("sbbid"))});
            if (sbb != null) {
                for (String field : new String[]{"org", "type", "skssqq", "skssqz"}) {
                    record.set(field, sbb.get(field));
                }
            }
            records.add(record);
        }
        SaveServiceHelper.save(records.toArray(new DynamicObject[0]));
        // Ids are read after the save and follow the order of paramList.
        List<Long> ids = new ArrayList<>(records.size());
        records.forEach(record -> ids.add(record.getLong("id")));
        return ids;
    }
}
