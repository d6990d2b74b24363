// Stand-in for the host platform: builds an object of one of the known types from a JSON map
// (the first known type is the root type).
package kd.bos.dataentity.serialization;

import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.utils.OrmUtils;

public class DcJsonSerializer {
    private final List<IDataEntityType> types;

    public DcJsonSerializer(List<IDataEntityType> types) {
        this.types = types;
    }

    public Object deserializeFromMap(Map<String, Object> map, Object option) {
        return JSON.parseObject(JSON.toJSONString(map), ((OrmUtils.ClassType) types.get(0)).getType());
    }
}
