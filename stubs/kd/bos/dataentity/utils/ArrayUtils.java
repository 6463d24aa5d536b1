/*
 * Stand-in for the platform's array helpers.
 */
package kd.bos.dataentity.utils;

import java.util.Arrays;
import java.util.Collections;

public class ArrayUtils {

    public static void reverse(Object[] array) {
        if (array != null) {
            Collections.reverse(Arrays.asList(array));
        }
    }
}
