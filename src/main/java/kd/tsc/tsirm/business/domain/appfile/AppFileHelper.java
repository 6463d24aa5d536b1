/*
 * Queries and status checks of the applicant files (tsirm_appfile). A file's pid is the
 * personindexid of the applicant's person, which the licence server counts.
 */
package kd.tsc.tsirm.business.domain.appfile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tsc.tsirm.common.constants.appfile.AppFileConstants;

public class AppFileHelper {

    private static final String APP_FILE = "tsirm_appfile";

    /** The display name of the file's status code; an unknown code is shown as it is. */
    public static String getFileStatusDesc(DynamicObject appFile) {
        String fileStatus = appFile.getString("filestatus");
        if (AppFileConstants.APP_FILE_STATUS_INPROCESS.equals(fileStatus)) {
            return ResManager.loadKDString("流程中", "AppFileHelper_0", "tsc-tsirm-business");
        }
        if (AppFileConstants.APP_FILE_STATUS_TBEMP.equals(fileStatus)) {
            return ResManager.loadKDString("待入职", "AppFileHelper_1", "tsc-tsirm-business");
        }
        if (AppFileConstants.APP_FILE_STATUS_EMPLOYED.equals(fileStatus)) {
            return ResManager.loadKDString("已入职", "AppFileHelper_2", "tsc-tsirm-business");
        }
        return fileStatus;
    }

    /** File id to its licence person id, for the files that have one. */
    public static Map<Long, Long> getAppFilePidMap(List<Long> appFileIds) {
        Map<Long, Long> pidMap = new HashMap<>(appFileIds.size());
        for (DynamicObject appFile : load("id,pid", new QFilter("id", "in", appFileIds))) {
            if (appFile.getLong("pid") != 0) {
                pidMap.put(appFile.getLong("id"), appFile.getLong("pid"));
            }
        }
        return pidMap;
    }

    public static List<Long> getAppFilePid(List<Long> appFileIds) {
        return new ArrayList<>(getAppFilePidMap(appFileIds).values());
    }

    /** Ids of the files of those persons. */
    public static List<Long> getAppFileIdByPid(List<Long> pids) {
        return Arrays.stream(load("id", new QFilter("pid", "in", pids)))
                .map(appFile -> appFile.getLong("id")).collect(Collectors.toList());
    }

    public static DynamicObject queryOne(long appFileId, String selectProperties) {
        DynamicObject[] appFiles = load(selectProperties, new QFilter("id", "=", appFileId));
        return appFiles.length == 0 ? null : appFiles[0];
    }

    public static boolean isInProcess(DynamicObject appFile) {
        return AppFileConstants.APP_FILE_STATUS_INPROCESS.equals(appFile.getString("filestatus"));
    }

    /** To be employed or employed. */
    public static boolean isInEmpStatus(DynamicObject appFile) {
        String fileStatus = appFile.getString("filestatus");
        return AppFileConstants.APP_FILE_STATUS_TBEMP.equals(fileStatus)
                || AppFileConstants.APP_FILE_STATUS_EMPLOYED.equals(fileStatus);
    }

    private static DynamicObject[] load(String selectProperties, QFilter filter) {
        return BusinessDataServiceHelper.load(APP_FILE, selectProperties, new QFilter[]{filter});
    }
}
