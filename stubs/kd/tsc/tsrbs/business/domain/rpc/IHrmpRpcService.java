/*
 * Stand-in for the recruitment base service app's HR master data calls.
 */
package kd.tsc.tsrbs.business.domain.rpc;

import kd.bos.dataentity.entity.DynamicObject;

public interface IHrmpRpcService {

    DynamicObject getEmployeeLaborRelStatus(Long employeeId);
}
