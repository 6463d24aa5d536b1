/*
 * Validates saving talent reserve records that point to standard resumes. validate batch-loads the
 * referenced resumes with their employee ids and fetches the status of all those employees in one
 * call. It then walks each row and rewrites any existing error for that row into a message saying
 * the resume is already reserved in a pool. When the form is tsirm_stdrsm_onjob and the employee
 * counts as having left, it also saves a reserve record with DIMI_TP_ALLOCATED and adds an error.
 * If the formId option is blank, no per-row work happens.
 */
package kd.tsc.tsirm.opplugin.web.validator.stdrsm;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.tsc.tsirm.business.domain.stdrsm.helper.StandardResumeDataHelper;
import kd.tsc.tsirm.business.domain.talentpool.service.TalentListFunService;
import kd.tsc.tsirm.common.constants.talentpool.TSTPMTalentPoolConstants;
import kd.tsc.tsrbd.business.application.external.person.BizHRPIEmployeeService;

public class ReservereSaveValidator extends HRDataBaseValidator {

    private static final Log LOG = LogFactory.getLog(ReservereSaveValidator.class);

    @Override
    public void validate() {
        super.validate();
        // One standard resume id per row, so rows that share a resume put duplicate ids in this
        // list.
        List<Long> stdRsmIdList = Arrays.stream(dataEntities).map(extendedDataEntity -> extendedDataEntity.getDataEntity().getLong("stdrsm")).collect(Collectors.toList());
        DynamicObject[] stdRsmDys = StandardResumeDataHelper.batchQuerySelectFieldsyById(stdRsmIdList, "empid,fullname,number");
        // Maps each resume id to its employee id, which is used later to look up that employee's
        // status for each row.
        Map<Long, Long> stdRsmIdEmpIdMap = new HashMap<>(stdRsmDys.length);
        List<Long> empIdList = Lists.newArrayListWithCapacity(stdRsmDys.length);
        // The row count decides later whether the error text needs a name and number prefix.
        int length = dataEntities.length;
        for (DynamicObject stdRsmDy : stdRsmDys) {
            long empId = stdRsmDy.getLong("empid");
            empIdList.add(empId);
            stdRsmIdEmpIdMap.put(stdRsmDy.getLong("id"), empId);
        }
        // Collectors.toMap throws IllegalStateException if the query returns the same id twice.
        Map<Long, DynamicObject> stdRsmMap = Arrays.stream(stdRsmDys).collect(Collectors.toMap(dynamicObject -> dynamicObject.getLong("id"), dynamicObject -> dynamicObject));
        String formId = getOption().getVariableValue("formId");
        // One batch call whose result is keyed by employee id.
        Map<Long, DynamicObject> result = BizHRPIEmployeeService.getEmployeeStatus(empIdList);
        List<OperateErrorInfo> allErrorInfo;
        try {
            // Takes the first group of existing validate errors; when there is none, get(0) throws
            // and an empty list is used instead.
            allErrorInfo = this.getValidateContext().getValidateResults().getValidateErrors().get(0).getAllErrorInfo();
        } catch (Exception e) {
            allErrorInfo = new ArrayList<>();
        }
        LOG.info("get employee status  " + SerializationUtils.toJsonString(result));
        for (ExtendedDataEntity reservereEntity : dataEntities) {
            // formId does not change per row, so a blank value skips every row.
            if (HRStringUtils.isBlank(formId)) {
                continue;
            }
            DynamicObject reservereDy = reservereEntity.getDataEntity();
            Long stdRsmId = reservereDy.getLong("stdrsm");
            Long empId = stdRsmIdEmpIdMap.get(stdRsmId);
            DynamicObject stdRsmDy = stdRsmMap.get(stdRsmId);
            // Rewrites the text of each existing error whose primary key equals this row's id,
            // naming the resume's fullname and the talent pool's name and number.
            allErrorInfo.forEach(errorInfo -> {
                Object pkValue = errorInfo.getPkValue();
                // The error's pk value must parse as a long, or Long.parseLong throws.
                if (reservereDy.getLong("id") != Long.parseLong(pkValue.toString()))
                    return;
                String errorMsg1 = String.format(ResManager.loadKDString("%s：已储备至%s（%s），无需重复储备。\\n", "ReservereSaveValidator_1", "tsc-tsirm-opplugin", new Object[0]), stdRsmDy.getString("fullname"),
                        reservereDy.getDynamicObject("talentpool").getString("name"),
                        reservereDy.getDynamicObject("talentpool").getString("number"));
                errorInfo.setMessage(errorMsg1 + "\n");
            });
            DynamicObject dynamicObject = result.get(empId);
            // The left-employee check applies only on the tsirm_stdrsm_onjob form.
            boolean isOnJobForm = "tsirm_stdrsm_onjob".equals(formId);
            // 无员工状态或用工关系状态为1020时视为已离职
            boolean isOutWork = null == dynamicObject || dynamicObject.getLong("labrelstatusprd_id") == 1020L;
            if (isOutWork && isOnJobForm) {
                // The reserve record is saved before the error is added, so the save call runs
                // even though the row then fails.
                TalentListFunService.saveOneReserveRecord(stdRsmId,TSTPMTalentPoolConstants.DIMI_TP_ALLOCATED);
                // A single row gets the plain message, while with several rows each message
                // carries the resume's fullname and number, so three failing rows give three
                // prefixed lines.
                if (length == 1) {
                    addErrorMessage(reservereEntity, ResManager.loadKDString("该员工已离职，操作失败。", "ReservereSaveValidator_0", "tsc-tsirm-opplugin", new Object[0]));
                } else {
                    String errorMsg = String.format(ResManager.loadKDString("%s（%s）：该员工已离职，操作失败。", "ReservereSaveValidator_2", "tsc-tsirm-opplugin", new Object[0]), stdRsmDy.getString("fullname"), stdRsmDy.getString("number"));
                    addErrorMessage(reservereEntity, errorMsg + "\n");
                }
            }
        }
    }
}
