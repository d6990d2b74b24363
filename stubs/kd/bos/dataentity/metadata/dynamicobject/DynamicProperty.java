// Stand-in for the host platform: one property of an entity type.
package kd.bos.dataentity.metadata.dynamicobject;

public class DynamicProperty {
    private final String name;
    /** text, textarea, long, int, decimal, date, boolean, ref, entry */
    private final String kind;
    /** referenced entity of a ref, or the entry type of an entry */
    private final Object target;

    public DynamicProperty(String name, String kind, Object target) {
        this.name = name;
        this.kind = kind;
        this.target = target;
    }

    public String getName() {
        return name;
    }

    public String getKind() {
        return kind;
    }

    public Object getTarget() {
        return target;
    }
}
