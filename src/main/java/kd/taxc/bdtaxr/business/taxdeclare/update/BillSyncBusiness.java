/*
 * Copies org, type, tax period and source id from every row of a source entity into a draft
 * entity. It reuses the draft already linked by sourceid or creates a new one, then saves all
 * drafts in one call. The type comes from the source row when the source entity defines a type
 * property; otherwise it comes from the linked tpo_template row.
 */
package kd.taxc.bdtaxr.business.taxdeclare.update;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 草稿跟随：源单据（申报表）同步到草稿主表
 */
public class BillSyncBusiness {

    /**
     * 每张源单据一张草稿（org, type, skssqq, skssqz, sourceid）：缺的新增，已有的更新。
     * 源单据无 type 字段时取其模板（tpo_template）的类型；一张源单据有多张草稿时抛错。
     */
    public static void upgradeSyncData(String targetEntity, String sourceEntity) {
        // Checked on the metadata so that the query below names type only when the source entity
        // really has that property.
        boolean hasType = EntityMetadataCache.getDataEntityType(sourceEntity).getProperties().containsKey("type");
        DynamicObjectCollection sources = QueryServiceHelper.query(sourceEntity,
                "id,org,skssqq,skssqz,templateid" + (hasType ? ",type" : ""), null);
        List<Long> ids = sources.stream().map(s -> s.getLong("id")).collect(Collectors.toList());
        // Built only when there is no type field; otherwise it stays null and is never read,
        // because the loop reads the source's own type instead.
        Map<Long, String> templateTypes = hasType ? null : QueryServiceHelper.query("tpo_template", "id,type",
                new QFilter("id", "in", sources.stream().map(s -> s.getLong("templateid")).collect(Collectors.toList())).toArray())
                .stream().collect(Collectors.toMap(t -> t.getLong("id"), t -> t.getString("type")));
        // Collectors.toMap throws IllegalStateException when two drafts share one sourceid, which
        // is how several drafts per source fail.
        Map<Long, DynamicObject> drafts = Arrays.stream(BusinessDataServiceHelper.load(targetEntity, "id,org,type,skssqq,skssqz,sourceid",
                new QFilter("sourceid", "in", ids).toArray())).collect(Collectors.toMap(d -> d.getLong("sourceid"), Function.identity()));
        DynamicObject[] saves = new DynamicObject[sources.size()];
        for (int i = 0; i < saves.length; i++) {
            DynamicObject source = sources.get(i);
            // computeIfAbsent also stores a new draft in the map, so a source id met twice would
            // reuse that draft rather than create a second one.
            DynamicObject draft = drafts.computeIfAbsent(source.getLong("id"), k -> BusinessDataServiceHelper.newDynamicObject(targetEntity));
            draft.set("org", source.getLong("org"));
            // A template id missing from tpo_template leaves the draft type null.
            draft.set("type", hasType ? source.getString("type") : templateTypes.get(source.getLong("templateid")));
            draft.set("skssqq", source.getDate("skssqq"));
            draft.set("skssqz", source.getDate("skssqz"));
            draft.set("sourceid", source.getLong("id"));
            saves[i] = draft;
        }
        // A single batch save covers new and updated drafts alike; with no source rows the array
        // is empty.
        SaveServiceHelper.save(saves);
    }
}
