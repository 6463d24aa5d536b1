/*
 * Stand-in for the platform's validate result: the errors of one validator.
 */
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.operate.result.OperateErrorInfo;

public class ValidateResult {

    private final List<OperateErrorInfo> errorInfos = new ArrayList<>();
    private String validatorKey;
    private boolean success;
    private boolean needSign;
    private boolean needWfAssignPersons;
    private boolean cancelWriteLog;
    private int messageType;

    /**
     * Only the error list can be read back here; the platform's class also has getters for these
     * fields.
     */
    public void setValidatorKey(String validatorKey) {
        this.validatorKey = validatorKey;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setNeedSign(boolean needSign) {
        this.needSign = needSign;
    }

    public void setNeedWfAssignPersons(boolean needWfAssignPersons) {
        this.needWfAssignPersons = needWfAssignPersons;
    }

    public void setCancelWriteLog(boolean cancelWriteLog) {
        this.cancelWriteLog = cancelWriteLog;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public void addErrorInfo(OperateErrorInfo errorInfo) {
        errorInfos.add(errorInfo);
    }

    public List<OperateErrorInfo> getAllErrorInfo() {
        return errorInfos;
    }
}
