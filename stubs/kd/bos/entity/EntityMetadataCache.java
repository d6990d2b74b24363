// Stand-in for the host platform: entity metadata, read from the resource metadata/entities.json (see kd.bos.host.Store).
package kd.bos.entity;

import kd.bos.host.Store;

public class EntityMetadataCache {
    public static MainEntityType getDataEntityType(String entityName) {
        return Store.type(entityName);
    }
}
