/*
 * Validates an archive operation on applicant files. Every file must have the
 * APP_FILE_STATUS_TBEMP status; otherwise an error naming the applicant and the current status is
 * added. A license check then follows: each file is mapped to a person id, those ids are verified
 * in one call, and on failure each file whose person is reported as missing or failed gets an
 * error.
 */
package kd.tsc.tsirm.opplugin.web.validator.appfile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.tsc.tsirm.business.domain.appfile.AppFileHelper;
import kd.tsc.tsirm.business.domain.appfile.AppFileResManagerHelper;
import kd.tsc.tsirm.business.license.TSIRMCertCommonHelper;
import kd.tsc.tsirm.common.constants.appfile.AppFileConstants;

/**
 * Description: 应聘者归档校验器
 *
 */
public class AppArchiveValidator extends HRDataBaseValidator {
    private static final Log LOG = LogFactory.getLog(AppArchiveValidator.class);

    @Override
    public void validate() {
        ArrayUtils.reverse(dataEntities);
        for (ExtendedDataEntity dataEntity : getDataEntities()) {
            DynamicObject appFileDy = dataEntity.getDataEntity();
            String fileStatus = appFileDy.getString("filestatus");
            String fileStatusDesc = AppFileHelper.getFileStatusDesc(appFileDy);
            String name = appFileDy.getString("name");
            // Only a filestatus equal to APP_FILE_STATUS_TBEMP passes. The error tip is a format
            // string filled with the applicant name first and the status description second.
            boolean archive = AppFileConstants.APP_FILE_STATUS_TBEMP.equals(fileStatus);
            if(!archive) {
                String errorTip = AppFileResManagerHelper.getAppFileStatusErrorTip();
                this.addErrorMessage(dataEntity,String.format(errorTip, name, fileStatusDesc));
            }
        }
        // 校验许可
        validateLicense();
    }

    /**
     * Runs after the status loop whatever that loop found, so one file can carry both a status
     * error and a license error.
     */
    private void validateLicense() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        List<Long> appFileIds = Arrays.stream(dataEntities).map(ExtendedDataEntity::getDataEntity)
                .map(appFile -> appFile.getLong("id")).collect(Collectors.toList());
        // A file with no entry in appFilePidMap contributes no person id and is skipped when
        // errors are assigned below.
        Map<Long,Long> appFilePidMap = AppFileHelper.getAppFilePidMap(appFileIds);
        // The set removes duplicates, so two files belonging to the same person send only one pid.
        Set<Long> pids = new HashSet<>(appFilePidMap.values());
        Map<String, Object> resultMap = TSIRMCertCommonHelper.verifyCertByPid("2+TXFE9NU13A",
                "tsirm_appfile_view",new ArrayList<>( pids));
        String state = resultMap.get("STATE").toString();
        // Only a STATE of FAIL leads to errors. The NEXISTID and EXCEPTID lists, either of which
        // may be null or empty, are merged into the pids whose persons are looked up.
        if("FAIL".equals(state)) {
            List<Long> nexistids = (List<Long>) resultMap.get("NEXISTID");
            List<Long> exceptids = (List<Long>) resultMap.get("EXCEPTID");
            List<Long> resultList = new ArrayList<>(16);
            if(null != nexistids && !nexistids.isEmpty()) {
                resultList.addAll(nexistids);
            }
            if(null != exceptids && !exceptids.isEmpty()) {
                resultList.addAll(exceptids);
            }
            Map<Long,DynamicObject> personByPids = TSIRMCertCommonHelper.getPersonByPids(resultList);
           Arrays.stream(dataEntities).forEach(dataEntity -> {
               DynamicObject dynamicObject = dataEntity.getDataEntity();
               if(null == dynamicObject) {
                   return;
               }
               long appFileId = dynamicObject.getLong("id");
               Long pId = appFilePidMap.get(appFileId);
               if(null == pId) {
                   return;
               }
               // A file is flagged only when a person is found for its pid among the failed ones,
               // and the message uses the person's name. Example: files 1 and 2 both map to pid 7,
               // and 7 is in EXCEPTID, so both files get the message naming person 7.
               DynamicObject person = personByPids.get(pId);
               if(null == person) {
                   return;
               }
               String personName = person.getString("name");
               addErrorMessage(dataEntity,ResManager.loadKDString( "{0}许可校验异常，无法执行该操作，请联系系统管理员确认许可信息。",
                       "AppArchiveValidator_0", "tsc-tsirm-opplugin", personName));
           });
        }
    }

}
