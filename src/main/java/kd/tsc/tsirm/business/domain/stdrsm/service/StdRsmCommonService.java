/*
 * Standard resume checks shared by the operations: whether an employee's user still needs its
 * account bound, the fact that EmpCVService.bindAccount writes.
 */
package kd.tsc.tsirm.business.domain.stdrsm.service;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class StdRsmCommonService {

    private static final StdRsmCommonService INSTANCE = new StdRsmCommonService();

    public static StdRsmCommonService getInstance() {
        return INSTANCE;
    }

    /** An entry for every employee asked: true while the employee's user has no bound account. */
    public Map<Long, Boolean> needBindAccount(List<Long> employeeIds) {
        Map<Long, Boolean> needBindMap = new HashMap<>(employeeIds.size());
        employeeIds.forEach(employeeId -> needBindMap.put(employeeId, Boolean.TRUE));
        DynamicObject[] employees = new HRBaseServiceHelper("hrpi_employee")
                .loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", employeeIds)});
        HRBaseServiceHelper userHelper = new HRBaseServiceHelper("bos_user");
        for (DynamicObject employee : employees) {
            DynamicObject user = userHelper.loadSingle(employee.getLong("user"));
            if (user != null && user.getBoolean("accountbound")) {
                needBindMap.put(employee.getLong("id"), Boolean.FALSE);
            }
        }
        return needBindMap;
    }
}
