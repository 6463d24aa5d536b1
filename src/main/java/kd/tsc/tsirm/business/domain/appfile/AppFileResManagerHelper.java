/*
 * Texts of the applicant file checks, as format strings.
 */
package kd.tsc.tsirm.business.domain.appfile;

import kd.bos.dataentity.resource.ResManager;

public class AppFileResManagerHelper {

    /** Filled with the applicant's name and the status name. */
    public static String getAppFileStatusErrorTip() {
        return ResManager.loadKDString("%s的应聘状态为“%s”，只有待入职的应聘者可以归档。",
                "AppFileResManagerHelper_0", "tsc-tsirm-business");
    }

    /** Filled with the applicant's name. */
    public static String getNoPhoneAndEmailTip() {
        return ResManager.loadKDString("%s缺少手机号或邮箱，不能转入Offer环节。",
                "AppFileResManagerHelper_1", "tsc-tsirm-business");
    }
}
