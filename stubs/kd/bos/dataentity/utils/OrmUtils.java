// Stand-in for the host platform: the entity type of a plain class.
package kd.bos.dataentity.utils;

import kd.bos.dataentity.metadata.IDataEntityType;

public class OrmUtils {
    public static IDataEntityType getDataEntityType(Class<?> clazz) {
        return new ClassType(clazz);
    }

    /** The type of a plain class. */
    public static class ClassType implements IDataEntityType {
        private final Class<?> type;

        ClassType(Class<?> type) {
            this.type = type;
        }

        public Class<?> getType() {
            return type;
        }

        @Override
        public String getName() {
            return type.getSimpleName();
        }
    }
}
