/*
 * Validates moving applicant files to the stage given to the constructor. A file must share the
 * first file's recruitment process unless it is neither in process nor in employment status. Files
 * moved into an offer stage need both a phone and an email. The persons behind the files must also
 * pass a license check, whose failure is added as a fatal error.
 */
package kd.tsc.tsirm.opplugin.web.validator.appfile;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.tsc.tsirm.business.domain.appfile.AppFileHelper;
import kd.tsc.tsirm.business.domain.appfile.AppFileResManagerHelper;
import kd.tsc.tsirm.business.domain.appfile.service.AppFileOfferHelper;
import kd.tsc.tsirm.business.license.TSIRMCertCommonHelper;

/**
 * @Description 改变候选人阶段的校验.
 */
public class ChangeStageStatusValidator extends HRDataBaseValidator {
    /**
     * Target stage id; it is used only to ask whether the target is an offer stage.
     */
    private long stageId;

    public ChangeStageStatusValidator(long stageId) {
        this.stageId = stageId;
    }

    @Override
    public void validate() {
        ExtendedDataEntity[] extendedDataEntities = this.getDataEntities();
        // The first entity's process is the reference for every file, so an empty entity array
        // would throw here.
        long processId = extendedDataEntities[0].getDataEntity().getLong("recruproc.id");
        for (ExtendedDataEntity extendedDataEntity : extendedDataEntities) {
            DynamicObject appFileObject = extendedDataEntity.getDataEntity();
            // With a single file, the record is reread by bill primary key with exactly the fields
            // used below. In a batch, the entities passed in are used as they are, so they must
            // already carry filestatus, recruproc.id, name, phone and email.
            if (extendedDataEntities.length == 1) {
                String selectProperties = "filestatus,recruproc.id,name,phone,email";
                appFileObject = AppFileHelper.queryOne((Long) extendedDataEntity.getBillPkId(), selectProperties);
            }
            // isOtherProc holds when the file's process differs from the reference and the file is
            // in process or in employment status. Example: with reference process 100, a file in
            // process 200 that is in process gets the error, while a file in 200 in neither state
            // does not.
            boolean isOtherProc = processId != appFileObject.getLong("recruproc.id")
                    && (AppFileHelper.isInProcess(appFileObject) || AppFileHelper.isInEmpStatus(appFileObject));
            if (isOtherProc) {
                this.addErrorMessage(extendedDataEntity, ResManager.loadKDString("只能对相同流程下的候选人进行转移环节状态。", "ChangeStageStatusValidator_0", "tsc-tsirm-opplugin"));
            }
            // For an offer stage, a missing phone or a missing email is enough to fail. The tip is
            // formatted with the applicant name under Locale.ROOT.
            boolean isOfferStgAndLacksInfo = AppFileOfferHelper.validateInOfferStage(stageId)
                    && (HRStringUtils.isEmpty(appFileObject.getString("phone"))
                    || HRStringUtils.isEmpty(appFileObject.getString("email")));
            if (isOfferStgAndLacksInfo) {
                String noPhoneAndEmailTipFmt = AppFileResManagerHelper.getNoPhoneAndEmailTip();
                this.addErrorMessage(extendedDataEntity, String.format(Locale.ROOT, noPhoneAndEmailTipFmt
                        , appFileObject.getString("name")));
            }
        }
        // 校验许可
        validateLicense();
    }

    /**
     * Always returns true, and validate ignores the value, so failures are reported only through
     * fatal error messages.
     */
    private boolean validateLicense() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        List<Long> appFileIds = Arrays.stream(dataEntities).map(ExtendedDataEntity::getDataEntity)
                .map(appFile -> appFile.getLong("id")).collect(Collectors.toList());
        // Pids are passed exactly as getAppFilePid returns them. Failed pids are later mapped back
        // to file ids, not to persons as in AppArchiveValidator.
        List<Long> pids = AppFileHelper.getAppFilePid(appFileIds);
        Map<String, Object> resultMap = TSIRMCertCommonHelper.verifyCertByPid("2+TXFE9NU13A",
                "tsirm_appfile_view",pids);
        String state = resultMap.get("STATE").toString();
        if("FAIL".equals(state)) {
            // For each entity, the NEXISTID and EXCEPTID pids are translated to file ids, and the
            // entity is flagged when its own id is among them. The set is built again for every
            // entity from the same result map.
            for (ExtendedDataEntity dataEntity: dataEntities) {
                Set<Long> appids=new HashSet<>(dataEntities.length);
               List<Long> nexistids=(List<Long>) resultMap.get("NEXISTID");
               List<Long> exceptids=(List<Long>) resultMap.get("EXCEPTID");
               if (!CollectionUtils.isEmpty(nexistids)) {
                   List<Long> appFileIdByPid = AppFileHelper.getAppFileIdByPid(nexistids);
                   appids.addAll(appFileIdByPid);
               }
                if (!CollectionUtils.isEmpty(exceptids)) {
                    List<Long> appFileIdByPid = AppFileHelper.getAppFileIdByPid(exceptids);
                    appids.addAll(appFileIdByPid);
                }
                DynamicObject appfile=dataEntity.getDataEntity();
                Long appid=appfile.getLong("id");
                if (appids.contains(appid)) {
                    String name=appfile.getString("name");
                    // This is a fatal error, whereas the process and contact checks above add
                    // ordinary errors.
                    this.addFatalErrorMessage(dataEntity, ResManager.loadKDString(
                            "{0}许可校验异常，无法执行该操作，请联系系统管理员确认许可信息。", "ChangeStageStatusValidator_1", "tsc-tsirm-opplugin", name));
                }
            }
            return true;
        }
        return true;
    }



}
