/*
 * Runs after a position submit transaction ends. It copies attachments when the submit comes from
 * a copy, then reloads the positions and fills in their job grade and level. It then saves them,
 * marks them committed, replaces their snapshot with a newly generated one and points each
 * position at its new snapshot version. After those synchronous steps, attachments are moved from
 * each position to its snapshot, and AI knowledge is rebuilt for each position on a background
 * thread.
 */
package kd.tsc.tsirm.opplugin.web.op.position;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.threads.ThreadPools;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tsc.tsirm.business.domain.intv.service.ai.KnowledgeService;
import kd.tsc.tsirm.business.domain.position.service.PositionDataHelper;
import kd.tsc.tsirm.business.domain.position.service.PositionHelper;
import kd.tsc.tsirm.business.domain.position.service.PositionJobHelper;
import kd.tsc.tsirm.business.domain.position.service.PositionOperateService;

/**
 * Description:招聘需求-提交操作服务插件
 *
 */
public class PositionCommitOp extends HRDataBaseOp {


    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // These keys are added to the fields the operation loads, so status, salary, experience,
        // age, headcount, owner, job and org values are present on the data entities this
        // operation receives.
        List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.add("positionstatus");
        fieldKeys.add("salaryup");
        fieldKeys.add("salarydown");
        fieldKeys.add("issalarynego");
        fieldKeys.add("workexpup");
        fieldKeys.add("workexpdown");
        fieldKeys.add("isworkexplimit");
        fieldKeys.add("ageup");
        fieldKeys.add("agedown");
        fieldKeys.add("isagelimit");
        fieldKeys.add("isrecnumlimit");
        fieldKeys.add("recruitnum");
        fieldKeys.add("posprin");
        fieldKeys.add("posoridinator");
        fieldKeys.add("entryjob");
        fieldKeys.add("jobscm");
        fieldKeys.add("lowjoblevel");
        fieldKeys.add("highjoblevel");
        fieldKeys.add("lowjobgrade");
        fieldKeys.add("highjobgrade");
        fieldKeys.add("salarytype");
        fieldKeys.add("currency");
        fieldKeys.add("org");
        fieldKeys.add("ctrlstrategy");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {

    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {

        DynamicObject[] dataEntities = e.getDataEntities();
        // 最新版本的岗位ID
        List<Long> positionIds = new ArrayList<>(10);
        OperateOption option = this.getOption();
        for (DynamicObject dataEntity : dataEntities) {
            Long positionId = dataEntity.getLong("id");
            positionIds.add(positionId);
            // copyid holds the primary key of the source position, and attachments are copied from
            // it to this position together with the uid list parsed from the JSON in
            // attachmentpanelapDELETE (an empty list when that variable is blank). The variable is
            // removed after use, so within one batch only the first record sees it.
            if (option.containsVariable("copyid")) {
                String copyPkId = option.getVariableValue("copyid");
                List<Object> deleteUidList = new ArrayList<>(10);
                String deleteAttachment = option.getVariableValue("attachmentpanelapDELETE", "");
                if (HRStringUtils.isNotEmpty(deleteAttachment)) {
                    deleteUidList = (List<Object>) SerializationUtils.fromJsonString(deleteAttachment, ArrayList.class);
                }
                PositionHelper.setAttachment(Long.parseLong(copyPkId), positionId, deleteUidList);
                option.removeVariable("copyid");
            }
        }
        // Reloads the positions from storage by id, so the following steps work on the stored
        // objects rather than on the entities handed to the operation.
        DynamicObject[] dynamicObjects = PositionDataHelper.getPositionObjByPositionIds(positionIds);

        // 处理岗位的职级职等
        DynamicObject[] newPositions = Arrays.stream(dynamicObjects)
                .peek(PositionJobHelper::jobSetGradeLevelHandle)
                .toArray(DynamicObject[]::new);

        // 保存岗位对象
        PositionOperateService.getInstance().savePosition(newPositions);

        // 更新岗位提交版本字段
        PositionDataHelper.commitPosition(newPositions);
        // 放弃恢复快照
        PositionDataHelper.abandonPositionSnapshot(positionIds);

        // 同步生成新的岗位快照
        List<Long> posSnapPkIds = PositionDataHelper.syncUpdatePositionSnapshot(newPositions, positionIds);
        // 更新岗位版本ID
        PositionDataHelper.updatePositionVId(newPositions, posSnapPkIds);

        // 提交生效岗位
        PositionOperateService.getInstance().afterSubmitEffectPosition(newPositions, posSnapPkIds);
        // Pairs positionIds and posSnapPkIds by index, so syncUpdatePositionSnapshot must return
        // one snapshot id per position in the same order; a shorter list would throw
        // IndexOutOfBoundsException here.
        for (int index = 0; index < positionIds.size(); index++) {
            PositionHelper.updateAttachment("tsirm_positiontpl", "tsirm_positionsnaptpl", positionIds.get(index), posSnapPkIds.get(index));
        }

        // 异步生成岗位知识
        ThreadPools.executeOnce("afterPositionCommitAndActiveCreateKnowledge", () -> positionIds.forEach(positionId -> {
            //生成AI标签
            KnowledgeService.getInstance().positionNewOrUpdateAfterAuditPass(positionId);
        }));
    }
}
