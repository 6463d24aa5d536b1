/*
 * Employee CV service over the stored users (bos_user): binding marks the user's account bound; a
 * user id that no stored user holds fails with a message.
 */
package kd.tsc.tsirm.business.domain.pc.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.tsc.common.vo.BizResult;

public class EmpCVService extends AbstractEmpCVService {

    private final HRBaseServiceHelper userHelper = new HRBaseServiceHelper("bos_user");

    @Override
    public BizResult bindAccount(Long userId) {
        DynamicObject user = userHelper.loadSingle(userId);
        if (user == null) {
            return new BizResult(false, ResManager.loadKDString("用户“{0}”不存在，无法绑定账号。",
                    "EmpCVService_0", "tsc-tsirm-business", userId));
        }
        user.set("accountbound", Boolean.TRUE);
        userHelper.save(new DynamicObject[]{user});
        return new BizResult(true, null);
    }
}
