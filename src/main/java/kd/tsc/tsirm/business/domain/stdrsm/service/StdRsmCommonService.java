/*
 * Standard resume checks shared by the operations: whether an employee's user still needs its
 * account bound, the fact that EmpCVService.bindAccount writes.
 */
package kd.tsc.tsirm.business.domain.stdrsm.service;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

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
        List<Long> userIds = Arrays.stream(employees).map(employee -> employee.getLong("user")).collect(Collectors.toList());
        Set<Long> boundUserIds = Arrays.stream(new HRBaseServiceHelper("bos_user").loadDynamicObjectArray(
                        new QFilter[]{new QFilter("id", "in", userIds), new QFilter("accountbound", "=", Boolean.TRUE)}))
                .map(user -> user.getLong("id")).collect(Collectors.toSet());
        for (DynamicObject employee : employees) {
            if (boundUserIds.contains(employee.getLong("user"))) {
                needBindMap.put(employee.getLong("id"), Boolean.FALSE);
            }
        }
        return needBindMap;
    }
}
