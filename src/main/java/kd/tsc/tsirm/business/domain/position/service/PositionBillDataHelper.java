/*
 * Queries of the position bills.
 */
package kd.tsc.tsirm.business.domain.position.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Loads one row by id from whatever entity name the caller passes, building a fresh data helper on
 * every call.
 */
public class PositionBillDataHelper {

    public static DynamicObject getPositionBillByBillId(String entity, Long billId) {
        return new HRBaseServiceHelper(entity).loadSingle(billId);
    }
}
