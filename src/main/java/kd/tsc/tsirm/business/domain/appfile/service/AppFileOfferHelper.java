/*
 * Offer checks of the applicant files.
 */
package kd.tsc.tsirm.business.domain.appfile.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class AppFileOfferHelper {

    /** Whether the stored recruitment stage (tsrbd_recruitstage) is an offer stage. */
    public static boolean validateInOfferStage(long stageId) {
        DynamicObject stage = new HRBaseServiceHelper("tsrbd_recruitstage").loadSingle(stageId);
        return stage != null && stage.getBoolean("isoffer");
    }
}
