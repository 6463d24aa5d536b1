/*
 * Stand-in for the recruitment base data app's employee service, answered from the stored
 * hrpi_employee rows.
 */
package kd.tsc.tsrbd.business.application.external.person;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DataStore;

public class BizHRPIEmployeeService {

    /**
     * Employee id to a row holding labrelstatusprd_id; employees that are not stored or have no
     * labour relation status are left out.
     */
    public static Map<Long, DynamicObject> getEmployeeStatus(List<Long> employeeIds) {
        Map<Long, DynamicObject> statusMap = new HashMap<>();
        for (DynamicObject employee : DataStore.load("hrpi_employee", new QFilter("id", "in", employeeIds))) {
            if (employee.getDynamicObject("labrelstatus") != null) {
                DynamicObject status = new DynamicObject();
                status.set("labrelstatusprd_id", employee.getLong("labrelstatus.labrelstatusprd.id"));
                statusMap.put(employee.getLong("id"), status);
            }
        }
        return statusMap;
    }
}
