/*
 * Talent pool actions on standard resumes: reserve records (tsirm_reserverecord) hold the resume's
 * id and the talent pool it is reserved in.
 */
package kd.tsc.tsirm.business.domain.talentpool.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class TalentListFunService {

    private static final HRBaseServiceHelper RESERVE_HELPER = new HRBaseServiceHelper("tsirm_reserverecord");

    /** Stores a new reserve record of the resume in the talent pool. */
    public static void saveOneReserveRecord(Long stdRsmId, Long talentPoolId) {
        DynamicObject reserveRecord = RESERVE_HELPER.generateEmptyDynamicObject();
        reserveRecord.set("stdrsm", stdRsmId);
        reserveRecord.set("talentpool", new HRBaseServiceHelper("tsirm_talentpool").loadSingle(talentPoolId));
        RESERVE_HELPER.save(new DynamicObject[]{reserveRecord});
    }
}
