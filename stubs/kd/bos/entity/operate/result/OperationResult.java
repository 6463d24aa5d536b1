/*
 * Stand-in for the platform's operation result: message, validate results and success ids.
 */
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.entity.validate.ValidateResultCollection;

public class OperationResult {

    private final ValidateResultCollection validateResult = new ValidateResultCollection();
    private final List<Object> successPkIds = new ArrayList<>();
    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public ValidateResultCollection getValidateResult() {
        return validateResult;
    }

    /**
     * Only validate errors are gathered here; the platform's result also keeps errors added
     * outside validation.
     */
    public List<OperateErrorInfo> getAllErrorOrValidateInfo() {
        return validateResult.getValidateErrors().stream()
                .flatMap(result -> result.getAllErrorInfo().stream())
                .collect(Collectors.toList());
    }

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }
}
