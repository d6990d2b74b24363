/*
 * Turns a saved filter JSON into a QFilter for a given entity. It reads the JSON as a map,
 * deserializes a FilterCondition with its simple rows, and lets the platform FilterBuilder resolve
 * the fields against the entity's metadata.
 */
package kd.taxc.bdtaxr.common.util;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.serialization.DcJsonSerializer;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.SimpleFilterRow;
import kd.bos.orm.query.QFilter;
import kd.bos.service.TimeService;
import kd.bos.servicehelper.user.UserService;

public class FilterBuilderUtils {

    /**
     * 把过滤条件JSON按实体元数据转成QFilter，无过滤行时为null
     */
    @SuppressWarnings("unchecked")
    public static QFilter buildFilter(String conditionJson, String entityName) {
        Map<String, Object> conditionMap = SerializationUtils.fromJsonString(conditionJson, Map.class);
        // Both data entity types are registered so the serializer can build the condition and its
        // rows.
        List<IDataEntityType> dts = Arrays.asList(OrmUtils.getDataEntityType(FilterCondition.class),
                OrmUtils.getDataEntityType(SimpleFilterRow.class));
        FilterCondition condition = (FilterCondition) new DcJsonSerializer(dts).deserializeFromMap(conditionMap, null);
        FilterBuilder builder = new FilterBuilder(EntityMetadataCache.getDataEntityType(entityName), condition);
        builder.setUserService(new UserService());
        builder.setTimeService(new TimeService());
        // getQFilter is read only after buildFilter has run.
        builder.buildFilter(false);
        return builder.getQFilter();
    }
}
