/*
 * Builds the operation record of one attempt on an operation-management record: the record, its
 * employee, the status and operation codes, the current user and the time. The caller saves it.
 */
package kd.tsc.tsirm.business.domain.operationmanage;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.tsc.tsirm.business.domain.operationmanage.helper.OperationManageRecordServiceHelper;
import kd.tsc.tsirm.common.enums.operationmanage.ActivationStatus;
import kd.tsc.tsirm.common.enums.operationmanage.OperatevalEnum;
import kd.tsc.tsrbd.common.utils.DateUtils;

/**
 * Builds an unsaved tsirm_operationmanagerd row from an operation-management record and two enum
 * codes. The row starts from OperationManageRecordServiceHelper's empty object, and callers reach
 * this class through its enum singleton.
 */
public class CreateOperationManageService {

    public DynamicObject buildOperationmanagerd(DynamicObject operationManage, ActivationStatus status,
                                                OperatevalEnum operateval) {
        DynamicObject operationManagerd = OperationManageRecordServiceHelper.Singleton.INSTANCE.getInstance()
                .generateEmptyDynamicObject();
        // The record is linked by id, while the employee is copied as the loaded object, so
        // operationManage must have been loaded with its employee field.
        operationManagerd.set("operationmanage", operationManage.getLong("id"));
        operationManagerd.set("employee", operationManage.getDynamicObject("employee"));
        operationManagerd.set("activationstatus", status.code);
        operationManagerd.set("operateval", operateval.code);
        // User and time are taken from the calling request when the row is built, not when it is
        // saved.
        operationManagerd.set("user", RequestContext.get().getCurrUserId());
        operationManagerd.set("operatetime", DateUtils.nowDateTime());
        return operationManagerd;
    }

    /**
     * The enum holds the single stateless service instance, created when the enum is first used.
     */
    public enum Singleton {
        INSTANCE;

        private final CreateOperationManageService instance = new CreateOperationManageService();

        public CreateOperationManageService getInstance() {
            return instance;
        }
    }
}
