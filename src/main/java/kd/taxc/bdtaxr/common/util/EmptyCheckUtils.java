/*
 * Tests emptiness for several kinds of value with one call.
 */
package kd.taxc.bdtaxr.common.util;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

import kd.bos.algo.DataSet;

/**
 * 判空：null、空串、空集合、空Map、空数组、无数据的DataSet
 */
public class EmptyCheckUtils {

    public static boolean isEmpty(Object obj) {
        if (obj == null) {
            return true;
        }
        // Only the length is checked, so a string of spaces is not empty.
        if (obj instanceof CharSequence) {
            return ((CharSequence) obj).length() == 0;
        }
        if (obj instanceof Collection) {
            return ((Collection<?>) obj).isEmpty();
        }
        if (obj instanceof Map) {
            return ((Map<?, ?>) obj).isEmpty();
        }
        if (obj.getClass().isArray()) {
            return Array.getLength(obj) == 0;
        }
        if (obj instanceof DataSet) {
            return ((DataSet) obj).isEmpty();
        }
        // Any other type, numbers included, counts as not empty.
        return false;
    }

    public static boolean isNotEmpty(Object obj) {
        return !isEmpty(obj);
    }
}
