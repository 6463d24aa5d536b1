/*
 * Stand-in for the platform's validator base: the rows under validation, the option, the context,
 * and the errors the validator adds, collected in its own validate result.
 */
package kd.bos.entity.validate;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperateErrorInfo;

public abstract class AbstractValidator {

    protected ExtendedDataEntity[] dataEntities;
    private String entityKey;
    private OperateOption option;
    private ValidateContext validateContext;
    private final ValidateResult validateResult = new ValidateResult();
    private int seq;

    public void initialize(String entityKey, ExtendedDataEntity[] dataEntities, OperateOption option,
                           ValidateContext validateContext) {
        this.entityKey = entityKey;
        this.dataEntities = dataEntities;
        this.option = option;
        this.validateContext = validateContext;
    }

    public abstract void validate();

    public ExtendedDataEntity[] getDataEntities() {
        return dataEntities;
    }

    public OperateOption getOption() {
        return option;
    }

    public ValidateContext getValidateContext() {
        return validateContext;
    }

    public ValidateResult getValidateResult() {
        return validateResult;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public void addErrorMessage(ExtendedDataEntity dataEntity, String message) {
        addError(dataEntity, message, ErrorLevel.Error);
    }

    public void addFatalErrorMessage(ExtendedDataEntity dataEntity, String message) {
        addError(dataEntity, message, ErrorLevel.FatalError);
    }

    private void addError(ExtendedDataEntity dataEntity, String message, ErrorLevel level) {
        OperateErrorInfo errorInfo = new OperateErrorInfo();
        errorInfo.setPkValue(dataEntity.getBillPkId());
        errorInfo.setEntityKey(entityKey);
        errorInfo.setDataEntityIndex(dataEntity.getDataEntityIndex());
        errorInfo.setLevel(level);
        errorInfo.setMessage(message);
        validateResult.addErrorInfo(errorInfo);
    }
}
