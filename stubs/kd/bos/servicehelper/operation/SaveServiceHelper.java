// Stand-in for the host platform: saves entity objects into the in-memory store, assigning ids.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;

public class SaveServiceHelper {
    public static Object[] save(DynamicObject[] dataEntities) {
        for (DynamicObject o : dataEntities) {
            Store.save(o);
        }
        return dataEntities;
    }
}
