/*
 * Stand-in for the platform's HR validator base; its own checks are the platform's, none here.
 */
package kd.hr.hbp.opplugin.validator;

import kd.bos.entity.validate.AbstractValidator;

public class HRDataBaseValidator extends AbstractValidator {

    @Override
    public void validate() {
    }
}
