// Stand-in for the host platform: an entity or entry type. A loose type (query rows, entities seeded without metadata)
// accepts any property.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public class DynamicObjectType implements IDataEntityType {
    private final String name;
    private final boolean loose;
    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();

    public DynamicObjectType(String name, boolean loose) {
        this.name = name;
        this.loose = loose;
    }

    @Override
    public String getName() {
        return name;
    }

    public boolean isLoose() {
        return loose;
    }

    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    public DynamicProperty getProperty(String name) {
        return properties.get(name);
    }

    public DynamicObjectType getEntryType(String entry) {
        DynamicProperty p = properties.get(entry);
        return p != null && "entry".equals(p.getKind()) ? (DynamicObjectType) p.getTarget() : null;
    }
}
