/*
 * Creates the employee CV services.
 */
package kd.tsc.tsirm.business.domain.pc.factory;

import kd.tsc.tsirm.business.domain.pc.service.AbstractEmpCVService;
import kd.tsc.tsirm.business.domain.pc.service.EmpCVService;

/**
 * Hands out a new EmpCVService on every call, typed as the abstract service, so callers never name
 * the concrete class.
 */
public class PCServiceFactory {

    public static AbstractEmpCVService getEmpCVService() {
        return new EmpCVService();
    }
}
