/*
 * Moves legacy cell rows from the detail table into the entryentity collection of their
 * declaration main rows, merging them by cellkey, and then deletes the rows it moved. The save and
 * the delete run in one transaction that is rolled back on any error.
 */
package kd.taxc.bdtaxr.business.taxdeclare.update;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 申报主表数据同步
 */
public class DeclareMainTableSyncBusiness {

    private static final String MAIN = "tpo_declare_main_tsd";
    private static final String DETAIL = "tpo_declare_detail_tsd";

    /**
     * 升级3.0模型申报表分录数据：tpo_declare_detail_tsd 的单元格行（sbbid, cellkey, value）移入其申报表的 entryentity，
     * 同一 cellkey 已在分录中时更新其值；无对应申报表的行保留。
     */
    public static void upgradeModel3EntryData() {
        // Groups every detail row by sbbid so that each main row gets only its own cells.
        Map<Long, List<DynamicObject>> cells = QueryServiceHelper.query(DETAIL, "sbbid,cellkey,value", null).stream()
                .collect(Collectors.groupingBy(row -> row.getLong("sbbid")));
        if (cells.isEmpty()) {
            return;
        }
        // The delete below filters on the ids of the mains loaded here, so detail rows whose sbbid
        // loads no main row are kept.
        DynamicObject[] mains = BusinessDataServiceHelper.load(cells.keySet().toArray(), EntityMetadataCache.getDataEntityType(MAIN));
        try (TXHandle h = TX.required()) {
            try {
                for (DynamicObject main : mains) {
                    Map<String, DynamicObject> entries = new HashMap<>();
                    // Indexes the existing entries by cellkey; when two entries share a cellkey,
                    // the later one wins.
                    main.getDynamicObjectCollection("entryentity").forEach(e -> entries.put(e.getString("cellkey"), e));
                    for (DynamicObject cell : cells.get(main.getLong("id"))) {
                        // An unmatched cellkey adds a new entry and records it in the index, so
                        // repeated detail rows with one cellkey update a single entry and the last
                        // value wins.
                        DynamicObject entry = entries.computeIfAbsent(cell.getString("cellkey"),
                                k -> main.getDynamicObjectCollection("entryentity").addNew());
                        entry.set("cellkey", cell.getString("cellkey"));
                        entry.set("value", cell.getString("value"));
                    }
                }
                // Saving before deleting means a failed save leaves the detail rows in place.
                SaveServiceHelper.save(mains);
                Object[] moved = Arrays.stream(mains).map(DynamicObject::getPkValue).toArray();
                DeleteServiceHelper.delete(DETAIL, new QFilter("sbbid", "in", moved).toArray());
            } catch (Throwable e) {
                // Marking the rollback before rethrowing also undoes the save when the delete
                // fails; catching Throwable covers errors as well as exceptions.
                h.markRollback();
                throw e;
            }
        }
    }
}
