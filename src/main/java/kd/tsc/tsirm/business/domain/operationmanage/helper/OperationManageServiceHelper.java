/*
 * Data service of the operation-management records (tsirm_operationmanage).
 */
package kd.tsc.tsirm.business.domain.operationmanage.helper;

import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Data helper bound to tsirm_operationmanage; the private constructor leaves
 * Singleton.INSTANCE.getInstance() as the only way to reach its one shared instance.
 */
public class OperationManageServiceHelper extends HRBaseServiceHelper {

    private OperationManageServiceHelper() {
        super("tsirm_operationmanage");
    }

    public enum Singleton {
        INSTANCE;

        private final OperationManageServiceHelper instance = new OperationManageServiceHelper();

        public OperationManageServiceHelper getInstance() {
            return instance;
        }
    }
}
