/*
 * Ids of the preset data rows the recruitment plug-ins compare with.
 */
package kd.tsc.tsirm.common.enums;

public enum TSIRMPreDataEnum {
    //用工关系状态期间：在职（1020为离职）
    LABRELSTATUSPRD(1010L);

    private final long id;

    TSIRMPreDataEnum(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }
}
