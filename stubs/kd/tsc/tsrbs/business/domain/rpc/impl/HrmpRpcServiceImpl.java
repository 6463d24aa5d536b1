/*
 * Stand-in for the recruitment base service app's HR master data calls, answered from the stored
 * hrpi_employee rows.
 */
package kd.tsc.tsrbs.business.domain.rpc.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbs.business.domain.rpc.IHrmpRpcService;

public class HrmpRpcServiceImpl implements IHrmpRpcService {

    /** The employee's labour relation status row (name, labrelstatusprd), null for no employee. */
    @Override
    public DynamicObject getEmployeeLaborRelStatus(Long employeeId) {
        DynamicObject employee = new HRBaseServiceHelper("hrpi_employee").loadSingle(employeeId);
        return employee == null ? null : employee.getDynamicObject("labrelstatus");
    }
}
