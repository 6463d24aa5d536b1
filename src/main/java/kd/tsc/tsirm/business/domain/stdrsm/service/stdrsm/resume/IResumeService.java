/*
 * Updates of the standard resumes (tsirm_stdrsm).
 */
package kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.resume;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class IResumeService {

    private final HRBaseServiceHelper stdRsmHelper = new HRBaseServiceHelper("tsirm_stdrsm");

    /** Sets the fields on those resumes and saves them, keeping no history version. */
    public void updateStdRsmWithNoHistory(List<Long> stdRsmIds, Map<String, Object> fieldValues) {
        DynamicObject[] stdRsms = stdRsmHelper.loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", stdRsmIds)});
        for (DynamicObject stdRsm : stdRsms) {
            fieldValues.forEach(stdRsm::set);
        }
        stdRsmHelper.save(stdRsms);
    }
}
