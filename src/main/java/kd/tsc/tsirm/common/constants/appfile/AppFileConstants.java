/*
 * Codes of the applicant file statuses.
 */
package kd.tsc.tsirm.common.constants.appfile;

public class AppFileConstants {

    //流程中
    public static final String APP_FILE_STATUS_INPROCESS = "A";
    //待入职
    public static final String APP_FILE_STATUS_TBEMP = "B";
    //已入职
    public static final String APP_FILE_STATUS_EMPLOYED = "C";
}
