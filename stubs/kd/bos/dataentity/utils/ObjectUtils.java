// Stand-in for the host platform's ObjectUtils.
package kd.bos.dataentity.utils;

import java.util.Collection;

public class ObjectUtils {

    public static boolean isEmpty(Object value) {
        return value == null
                || value instanceof Collection && ((Collection<?>) value).isEmpty()
                || value instanceof CharSequence && ((CharSequence) value).length() == 0;
    }
}
