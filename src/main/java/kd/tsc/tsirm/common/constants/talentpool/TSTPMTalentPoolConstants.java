/*
 * Ids of the preset talent pools.
 */
package kd.tsc.tsirm.common.constants.talentpool;

public class TSTPMTalentPoolConstants {

    //离职员工人才库
    public static final Long DIMI_TP_ALLOCATED = 1030L;
}
