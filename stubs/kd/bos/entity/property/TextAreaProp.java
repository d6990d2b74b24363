// Stand-in for the host platform: a text area property with its maximum length.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class TextAreaProp extends DynamicProperty {
    private final long maxLenth;

    public TextAreaProp(String name, long maxLenth) {
        super(name, "textarea", null);
        this.maxLenth = maxLenth;
    }

    public long getMaxLenth() {
        return maxLenth;
    }
}
