/*
 * Stand-in for the HR person service reached through the platform. It answers
 * hrpi/IHRPIPersonService/getUserIdByPersonInfo from the stored hrpi_employee rows:
 * {"success": true, "data": {employeeId: {"user": userId}}}, leaving out employees with no user.
 */
package kd.hr.hbp.business.servicehelper;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DataStore;

public class HRMServiceHelper {

    public static Object invokeHRMPService(String app, String service, String method, Object[] args) {
        if (!"hrpi".equals(app) || !"IHRPIPersonService".equals(service) || !"getUserIdByPersonInfo".equals(method)) {
            throw new IllegalArgumentException("no such service: " + app + "." + service + "." + method);
        }
        Collection<?> employeeIds = ((Map<String, Collection<?>>) args[0]).get("employee");
        Map<Long, Map<String, Long>> data = new HashMap<>();
        for (DynamicObject employee : DataStore.load("hrpi_employee", new QFilter("id", "in", employeeIds))) {
            if (employee.getLong("user") != 0) {
                data.put(employee.getLong("id"), Map.of("user", employee.getLong("user")));
            }
        }
        Map<String, Object> result = new HashMap<>();
        result.put("success", Boolean.TRUE);
        result.put("data", data);
        return result;
    }
}
