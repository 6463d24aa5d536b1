/*
 * Fills a position's job levels and grades from its entry job.
 */
package kd.tsc.tsirm.business.domain.position.service;

import kd.bos.dataentity.entity.DynamicObject;

public class PositionJobHelper {

    private static final String[] LEVEL_GRADE_FIELDS = {"lowjoblevel", "highjoblevel", "lowjobgrade", "highjobgrade"};

    /** Where the position has no low or high job level or grade, takes it from its entry job. */
    public static void jobSetGradeLevelHandle(DynamicObject position) {
        DynamicObject entryJob = position.getDynamicObject("entryjob");
        if (entryJob == null) {
            return;
        }
        for (String field : LEVEL_GRADE_FIELDS) {
            if (position.get(field) == null) {
                position.set(field, entryJob.get(field));
            }
        }
    }
}
