/*
 * Stand-in for the platform's operation plug-in base: what the runner hands in and the events it
 * calls, each empty here.
 */
package kd.bos.entity.plugin;

import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.plugin.args.ReturnOperationArgs;
import kd.bos.entity.plugin.args.ValidatePrefixArgs;

public abstract class AbstractOperationServicePlugIn {

    protected Map<String, Object> operateMeta;
    protected MainEntityType billEntityType;
    private OperateOption option;
    private OperationResult operationResult;

    public void initialize(MainEntityType billEntityType, Map<String, Object> operateMeta,
                           OperateOption option, OperationResult operationResult) {
        this.billEntityType = billEntityType;
        this.operateMeta = operateMeta;
        this.option = option;
        this.operationResult = operationResult;
    }

    public OperateOption getOption() {
        return option;
    }

    public OperationResult getOperationResult() {
        return operationResult;
    }

    public void onPreparePropertys(PreparePropertysEventArgs e) {
    }

    public void onAddValidators(AddValidatorsEventArgs e) {
    }

    public void validatePrefix(ValidatePrefixArgs e) {
    }

    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
    }

    public void endOperationTransaction(EndOperationTransactionArgs e) {
    }

    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
    }

    public void onReturnOperation(ReturnOperationArgs e) {
    }
}
