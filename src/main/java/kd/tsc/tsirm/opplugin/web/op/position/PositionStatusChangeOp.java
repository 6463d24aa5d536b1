/*
 * Applies the result of a position status operation once its transaction ends. The operation key
 * chooses a status code, PositionOperateService.afterStatusPosition runs with that code, and the
 * code is then written to each position by id. Close and finish operations also delete the
 * positions' AI labels on a background thread.
 */
package kd.tsc.tsirm.opplugin.web.op.position;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.threads.ThreadPools;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tsc.tsirm.business.domain.intv.service.ai.KnowledgeService;
import kd.tsc.tsirm.business.domain.position.service.PositionDataHelper;
import kd.tsc.tsirm.business.domain.position.service.PositionOperateService;

/**
 * @Description : 岗位状态切换操作.
 * 变更岗位状态(关闭、暂停、重新启动、完成), 关闭和完成时删除岗位的AI标签.
 */
public class PositionStatusChangeOp extends HRDataBaseOp {

    /**
     * Maps each operation key to the status code written in the final loop. A key that is not
     * listed yields null, so nothing is written for it, even though afterStatusPosition has
     * already been called.
     */
    private static final Map<String, String> POSITION_OPERATION_MAP = new HashMap<>(16);

    static {
        POSITION_OPERATION_MAP.put("stop_donothing", "C");
        POSITION_OPERATION_MAP.put("posclose_notips", "D");
        POSITION_OPERATION_MAP.put("posstart_donothing", "A");
        POSITION_OPERATION_MAP.put("posclose_donothing", "D");
        POSITION_OPERATION_MAP.put("finish_donothing", "G");
    }

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs evt) {
        // positionstatus and status are added to the loaded fields, so they are present on the
        // entities passed to afterStatusPosition.
        List<String> fieldKeys = evt.getFieldKeys();
        fieldKeys.add("positionstatus");
        fieldKeys.add("status");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs evt) {

    }


    @Override
    public void endOperationTransaction(EndOperationTransactionArgs evt) {
        DynamicObject[] dataEntities = evt.getDataEntities();
        String operationKey = evt.getOperationKey();
        // Both close keys use code D. The id list is built before scheduling, so the background
        // task holds only the ids of the positions whose AI labels it deletes.
        if (HRStringUtils.equals("posclose_donothing", operationKey)
                || HRStringUtils.equals("posclose_notips", operationKey)) {
            PositionOperateService.getInstance().afterStatusPosition(dataEntities, "D");
            List<Long> positionIdList = Arrays.stream(dataEntities)
                    .map(position -> position.getLong("id"))
                    .collect(Collectors.toList());
            ThreadPools.executeOnce("positionCloseToDeleteAiKnowledge", () -> {
                KnowledgeService.getInstance().deleteAiLabel(positionIdList, "tsirm_positiontpl");
            });
        } else if (HRStringUtils.equals("finish_donothing", operationKey)) {
            PositionOperateService.getInstance().afterStatusPosition(dataEntities, "G");
            List<Long> positionIdList = Arrays.stream(dataEntities)
                    .map(position -> position.getLong("id"))
                    .collect(Collectors.toList());
            ThreadPools.executeOnce("positionCloseToDeleteAiKnowledge", () -> {
                KnowledgeService.getInstance().deleteAiLabel(positionIdList, "tsirm_positiontpl");
            });
        } else if (HRStringUtils.equals("posstart_donothing", operationKey)) {
            PositionOperateService.getInstance().afterStatusPosition(dataEntities, "A");
        } else {
            PositionOperateService.getInstance().afterStatusPosition(dataEntities, "C");
        }
        for (DynamicObject dataEntity : dataEntities) {
            Long positionId = dataEntity.getLong("id");
            // Example: posstart_donothing maps to A, so each position id is updated to A. An
            // unmapped key gives null, isEmpty is true, and the update is skipped.
            String changeStatus = POSITION_OPERATION_MAP.get(operationKey);
            if (!HRStringUtils.isEmpty(changeStatus)) {
                PositionDataHelper.updatePositionStatusByPositionId(positionId, changeStatus);
            }
        }
    }
}
