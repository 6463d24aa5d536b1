/*
 * Audits position bills (tsirm_positionbill): the bill's fields create or update the position it
 * asks for, a snapshot of that position is made, and the bill points at both.
 */
package kd.tsc.tsirm.business.domain.position.service;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.history.util.HistoryEntityUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class PositionBillService {

    private static final String POSITION_BILL = "tsirm_positionbill";
    //已审核
    private static final String BILL_STATUS_AUDITED = "C";
    //单据自身的字段，不带到岗位
    private static final Set<String> BILL_FIELDS = Set.of("id", "billno", "billstatus", "position", "positionsnap");
    private static final PositionBillService INSTANCE = new PositionBillService();
    private final HRBaseServiceHelper billHelper = new HRBaseServiceHelper(POSITION_BILL);
    private final HRBaseServiceHelper positionHelper = new HRBaseServiceHelper(PositionDataHelper.POSITION);
    private final HRBaseServiceHelper snapHelper = new HRBaseServiceHelper(PositionDataHelper.POSITION_SNAP);

    public static PositionBillService getInstance() {
        return INSTANCE;
    }

    /**
     * @param carryAttachments whether the bill's attachments are carried to the position and its
     *                         snapshot here; false where the caller carries them afterwards
     */
    public void auditPositionBill(Long billId, boolean carryAttachments) {
        DynamicObject bill = PositionBillDataHelper.getPositionBillByBillId(POSITION_BILL, billId);
        long positionId = HistoryEntityUtils.getDynamicObjectFieldId(bill, "position");
        DynamicObject position = positionId == 0 ? positionHelper.generateEmptyDynamicObject()
                : positionHelper.loadSingle(positionId);
        bill.getValues().forEach((field, value) -> {
            if (!BILL_FIELDS.contains(field)) {
                position.set(field, value);
            }
        });
        DynamicObject[] positions = {position};
        PositionOperateService.getInstance().savePosition(positions);
        List<Long> positionIds = List.of(position.getLong("id"));
        PositionDataHelper.abandonPositionSnapshot(positionIds);
        List<Long> snapIds = PositionDataHelper.syncUpdatePositionSnapshot(positions, positionIds);
        PositionDataHelper.updatePositionVId(positions, snapIds);
        bill.set("billstatus", BILL_STATUS_AUDITED);
        bill.set("position", position);
        bill.set("positionsnap", snapHelper.loadSingle(snapIds.get(0)));
        billHelper.save(new DynamicObject[]{bill});
        if (carryAttachments) {
            updateBillAttachsToPos(positionIds.get(0), snapIds.get(0));
        }
    }

    /** Copies the attachments of the audited bill that points at the snapshot to the position and the snapshot. */
    public void updateBillAttachsToPos(Long positionId, Long snapId) {
        DynamicObject[] bills = billHelper.loadDynamicObjectArray(new QFilter[]{new QFilter("positionsnap.id", "=", snapId),
                new QFilter("billstatus", "=", BILL_STATUS_AUDITED)});
        for (DynamicObject bill : bills) {
            PositionHelper.copyAttachment(POSITION_BILL, bill.getLong("id"), PositionDataHelper.POSITION, positionId,
                    Collections.emptyList());
            PositionHelper.copyAttachment(POSITION_BILL, bill.getLong("id"), PositionDataHelper.POSITION_SNAP, snapId,
                    Collections.emptyList());
        }
    }
}
