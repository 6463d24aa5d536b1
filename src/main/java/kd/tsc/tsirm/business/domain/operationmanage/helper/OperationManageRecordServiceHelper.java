/*
 * Data service of the operation records (tsirm_operationmanagerd) written for each open attempt.
 */
package kd.tsc.tsirm.business.domain.operationmanage.helper;

import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Data helper bound to tsirm_operationmanagerd; the private constructor makes the enum Singleton
 * the only way to get it, so every caller shares one instance.
 */
public class OperationManageRecordServiceHelper extends HRBaseServiceHelper {

    private OperationManageRecordServiceHelper() {
        super("tsirm_operationmanagerd");
    }

    public enum Singleton {
        INSTANCE;

        private final OperationManageRecordServiceHelper instance = new OperationManageRecordServiceHelper();

        public OperationManageRecordServiceHelper getInstance() {
            return instance;
        }
    }
}
