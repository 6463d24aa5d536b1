/*
 * Data of the positions (tsirm_positiontpl) and their snapshots (tsirm_positionsnaptpl). A snapshot
 * points back at its position; the current one is the position's version (vid).
 */
package kd.tsc.tsirm.business.domain.position.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class PositionDataHelper {

    public static final String POSITION = "tsirm_positiontpl";
    public static final String POSITION_SNAP = "tsirm_positionsnaptpl";
    private static final HRBaseServiceHelper POSITION_HELPER = new HRBaseServiceHelper(POSITION);
    private static final HRBaseServiceHelper SNAP_HELPER = new HRBaseServiceHelper(POSITION_SNAP);

    /** The stored positions, in the order of the ids. */
    public static DynamicObject[] getPositionObjByPositionIds(List<Long> positionIds) {
        Map<Long, DynamicObject> positionMap = byId(POSITION_HELPER.loadDynamicObjectArray(
                new QFilter[]{new QFilter("id", "in", positionIds)}));
        return positionIds.stream().map(positionMap::get).toArray(DynamicObject[]::new);
    }

    public static void commitPosition(DynamicObject[] positions) {
        Arrays.stream(positions).forEach(position -> position.set("iscommitted", Boolean.TRUE));
        POSITION_HELPER.save(positions);
    }

    /** The current snapshots of the positions. */
    public static DynamicObject[] getCurrentSnapshots(List<Long> positionIds) {
        return SNAP_HELPER.loadDynamicObjectArray(new QFilter[]{new QFilter("position", "in", positionIds),
                new QFilter("iscurrent", "=", Boolean.TRUE)});
    }

    /** The positions' snapshots stop being current; they stay stored, since a bill may point at one. */
    public static void abandonPositionSnapshot(List<Long> positionIds) {
        DynamicObject[] snapshots = getCurrentSnapshots(positionIds);
        Arrays.stream(snapshots).forEach(snapshot -> snapshot.set("iscurrent", Boolean.FALSE));
        SNAP_HELPER.save(snapshots);
    }

    /** A new current snapshot per position, copying its fields; the snapshot ids in the ids' order. */
    public static List<Long> syncUpdatePositionSnapshot(DynamicObject[] positions, List<Long> positionIds) {
        Map<Long, DynamicObject> positionMap = byId(positions);
        List<Long> snapIds = new ArrayList<>(positionIds.size());
        for (Long positionId : positionIds) {
            DynamicObject snapshot = SNAP_HELPER.generateEmptyDynamicObject();
            positionMap.get(positionId).getValues().forEach((field, value) -> {
                if (!"id".equals(field) && !"vid".equals(field)) {
                    snapshot.set(field, value);
                }
            });
            snapshot.set("position", positionId);
            snapshot.set("iscurrent", Boolean.TRUE);
            SNAP_HELPER.save(new DynamicObject[]{snapshot});
            snapIds.add(snapshot.getLong("id"));
        }
        return snapIds;
    }

    /** Each position's version points at the snapshot of the same index. */
    public static void updatePositionVId(DynamicObject[] positions, List<Long> snapIds) {
        for (int index = 0; index < positions.length; index++) {
            positions[index].set("vid", snapIds.get(index));
        }
        POSITION_HELPER.save(positions);
    }

    public static void updatePositionStatusByPositionId(Long positionId, String status) {
        DynamicObject position = POSITION_HELPER.loadSingle(positionId);
        position.set("positionstatus", status);
        POSITION_HELPER.save(new DynamicObject[]{position});
    }

    private static Map<Long, DynamicObject> byId(DynamicObject[] rows) {
        return Arrays.stream(rows).collect(Collectors.toMap(row -> row.getLong("id"), Function.identity()));
    }
}
