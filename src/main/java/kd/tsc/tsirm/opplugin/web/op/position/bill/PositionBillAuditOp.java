/*
 * Audits position bills and then carries their attachments over to the position. Each bill is
 * audited by id in beginOperationTransaction. After the transaction has run, the bill is read
 * again to find the position and position snapshot it references, and both ids are passed to
 * updateBillAttachsToPos.
 */
package kd.tsc.tsirm.opplugin.web.op.position.bill;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.business.history.util.HistoryEntityUtils;
import kd.hr.hbp.opplugin.web.HRCoreBaseBillOp;
import kd.tsc.tsirm.business.domain.position.service.PositionBillDataHelper;
import kd.tsc.tsirm.business.domain.position.service.PositionBillService;

public class PositionBillAuditOp extends HRCoreBaseBillOp {

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs evt) {
        DynamicObject[] billDys = evt.getDataEntities();
        for (DynamicObject billDyn : billDys) {
            Long billId = billDyn.getLong("id");
            // Each bill is audited separately by its id, in array order.
            PositionBillService.getInstance().auditPositionBill(billId, false);
        }
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        // The base class handling runs before the attachment update.
        super.afterExecuteOperationTransaction(e);
        DynamicObject[] billDys = e.getDataEntities();
        for (DynamicObject billDyn : billDys) {
            Long positionBillId = billDyn.getLong("id");
            // Reloads the stored bill by id and reads its position and snapshot reference ids from
            // that copy, not from the entity the operation passed in.
            DynamicObject positionBillDyn = PositionBillDataHelper.getPositionBillByBillId("tsirm_positionbill", positionBillId);
            Long postionSnapId = HistoryEntityUtils.getDynamicObjectFieldId(positionBillDyn, "positionsnap");
            Long positionId = HistoryEntityUtils.getDynamicObjectFieldId(positionBillDyn, "position");
            PositionBillService.getInstance().updateBillAttachsToPos(positionId, postionSnapId);
        }
    }
}
