/*
 * Employee CV service: binds the account of an employee's user so that the employee can use the
 * CV pages.
 */
package kd.tsc.tsirm.business.domain.pc.service;

import kd.sdk.tsc.common.vo.BizResult;

public abstract class AbstractEmpCVService {

    public abstract BizResult bindAccount(Long userId);
}
