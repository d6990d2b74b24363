/*
 * Null-safe string checks delegated to commons-lang StringUtils. equals(null, null) is true,
 * isEmpty treats null and "" as empty, and isBlank also treats whitespace-only text as blank.
 */
package kd.taxc.bdtaxr.common.util.string;

import org.apache.commons.lang.StringUtils;

public class StringUtil {

    public static boolean equals(String a, String b) {
        return StringUtils.equals(a, b);
    }

    public static boolean isEmpty(String str) {
        return StringUtils.isEmpty(str);
    }

    public static boolean isNotEmpty(String str) {
        return StringUtils.isNotEmpty(str);
    }

    public static boolean isBlank(String str) {
        return StringUtils.isBlank(str);
    }

    public static boolean isNotBlank(String str) {
        return StringUtils.isNotBlank(str);
    }
}
