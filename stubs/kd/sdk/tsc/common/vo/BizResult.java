/*
 * Stand-in for the recruitment SDK's service result: success and message.
 */
package kd.sdk.tsc.common.vo;

public class BizResult {

    private final boolean success;
    private final String message;

    public BizResult(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public boolean getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return success + " " + message;
    }
}
