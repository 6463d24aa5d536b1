/*
 * Stand-in for the platform's history entity helpers.
 */
package kd.hr.hbp.business.history.util;

import kd.bos.dataentity.entity.DynamicObject;

public class HistoryEntityUtils {

    /** The id of the row that the reference field holds, 0 when it holds none. */
    public static Long getDynamicObjectFieldId(DynamicObject row, String field) {
        return row == null ? 0L : row.getLong(field + ".id");
    }
}
