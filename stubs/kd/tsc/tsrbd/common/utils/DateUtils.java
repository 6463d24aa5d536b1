/*
 * Stand-in for the recruitment base data app's date helpers.
 */
package kd.tsc.tsrbd.common.utils;

import java.util.Date;

public class DateUtils {

    public static Date nowDateTime() {
        return new Date();
    }
}
