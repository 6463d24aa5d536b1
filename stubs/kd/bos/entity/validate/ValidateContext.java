/*
 * Stand-in for the platform's validate context: the operation's validate results so far.
 */
package kd.bos.entity.validate;

public class ValidateContext {

    private final ValidateResultCollection validateResults;

    public ValidateContext(ValidateResultCollection validateResults) {
        this.validateResults = validateResults;
    }

    public ValidateResultCollection getValidateResults() {
        return validateResults;
    }
}
