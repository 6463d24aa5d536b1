/*
 * Saves positions and carries their status to their current snapshots.
 */
package kd.tsc.tsirm.business.domain.position.service;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Writes positions and copies a status onto their snapshots through the shared instance.
 * afterSubmitEffectPosition sets status A on the given positions and on the snapshots named by id.
 * afterStatusPosition finds each position's current snapshot and changes only the snapshots, so
 * the positions' own status is the caller's to set. savePosition is the save that
 * PositionBillService.auditPositionBill runs before building a snapshot.
 */
public class PositionOperateService {

    private static final PositionOperateService INSTANCE = new PositionOperateService();
    private final HRBaseServiceHelper positionHelper = new HRBaseServiceHelper(PositionDataHelper.POSITION);
    private final HRBaseServiceHelper snapHelper = new HRBaseServiceHelper(PositionDataHelper.POSITION_SNAP);

    public static PositionOperateService getInstance() {
        return INSTANCE;
    }

    public void savePosition(DynamicObject[] positions) {
        // No checks or snapshot work happen here; the audit flow reads the position's id right
        // after this call.
        positionHelper.save(positions);
    }

    /** The submitted positions and their new snapshots take effect: status A, in recruitment. */
    public void afterSubmitEffectPosition(DynamicObject[] positions, List<Long> snapIds) {
        Arrays.stream(positions).forEach(position -> position.set("positionstatus", "A"));
        positionHelper.save(positions);
        // Snapshots are found by the given ids rather than by position, so snapIds need not match
        // the positions in count or order.
        DynamicObject[] snapshots = snapHelper.loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", snapIds)});
        Arrays.stream(snapshots).forEach(snapshot -> snapshot.set("positionstatus", "A"));
        snapHelper.save(snapshots);
    }

    /** Each position's current snapshot takes the status. */
    public void afterStatusPosition(DynamicObject[] positions, String status) {
        // The passed positions must already be stored, since snapshots are matched by their
        // position link and iscurrent flag.
        List<Long> positionIds = Arrays.stream(positions).map(position -> position.getLong("id"))
                .collect(Collectors.toList());
        DynamicObject[] snapshots = PositionDataHelper.getCurrentSnapshots(positionIds);
        // A position with no current snapshot gets no write at all.
        Arrays.stream(snapshots).forEach(snapshot -> snapshot.set("positionstatus", status));
        snapHelper.save(snapshots);
    }
}
