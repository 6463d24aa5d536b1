/*
 * The branches the jobs rest on, each run through the runner on a small input.
 */
package runner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static runner.ExampleJobsTest.errors;
import static runner.ExampleJobsTest.row;
import static runner.ExampleJobsTest.rows;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;

/**
 * Each test builds its own store and a single operation as JSON text, runs them through
 * OperationRunner, then checks the returned result and the rows read back with the static helpers
 * of ExampleJobsTest.
 */
class BranchesTest {

    /**
     * Operation fragment shared by the licence tests: the openlicense key on tsirm_operationmanage
     * with the OpeningLicenseOp plug-in; callers append the ids to act on after a comma.
     */
    private static final String OPEN = "\"entity\": \"tsirm_operationmanage\", \"key\": \"openlicense\", "
            + "\"plugin\": \"kd.tsc.tsirm.opplugin.web.op.operationmanage.OpeningLicenseOp\"";
    /**
     * Three employees on the job, with labrelstatusprd 1010, the id of
     * TSIRMPreDataEnum.LABRELSTATUSPRD. All have labour relation type 11, whose class 21 matches
     * the business permission config. Employee 203 points at user 999, which bos_user lacks. The
     * text ends with a comma so that a tsirm_operationmanage array can follow it.
     */
    private static final String EMPLOYEES = """
            "hrpi_employee": [
              {"id": 201, "user": 501, "labrelstatus": {"name": "在职", "labrelstatusprd": {"id": 1010}}},
              {"id": 202, "user": 502, "labrelstatus": {"name": "在职", "labrelstatusprd": {"id": 1010}}},
              {"id": 203, "user": 999, "labrelstatus": {"name": "在职", "labrelstatusprd": {"id": 1010}}}],
            "bos_user": [{"id": 501}, {"id": 502}],
            "hbss_laborreltype": [{"id": 11, "name": "全职", "laborreltypecls_id": 21}],
            "tsrbs_bizpermconf": [{"id": 1, "laborreltypecls": {"id": 21}}],
            """;

    /**
     * Wraps the fragments into a full runner input with current user 7 and one operation, and
     * returns that operation's result. The store must be comma-separated entity arrays without the
     * outer braces, and the operation must be the body of one object.
     */
    private static OperationResult run(String store, String operation) throws Exception {
        return OperationRunner.run("{\"user\": 7, \"store\": {" + store + "}, \"operations\": [{" + operation + "}]}").get(0);
    }

    /**
     * Builds one tsirm_operationmanage row. The employee gets number E plus its id, person 1 named
     * P and labour relation type 11. For id 3 and employee 203, an expected error therefore starts
     * with "3 P E203:".
     */
    private static String manage(long id, String status, long employeeId) {
        return "{\"id\": " + id + ", \"activationstatus\": \"" + status + "\", \"employee\": {\"id\": " + employeeId
                + ", \"empnumber\": \"E" + employeeId + "\", \"person\": {\"id\": 1, \"name\": \"P\"}, \"laborreltype\": {\"id\": 11}}}";
    }

    @Test
    void closedRowTakesTheLicenceDirectlyAndFailedRowBindsFirst() throws Exception {
        // Row 1 has status D, which ActivationStatus marks as taking the licence directly on
        // reopening; row 2 has status C, a failed opening.
        OperationResult result = run(EMPLOYEES + "\"tsirm_operationmanage\": [" + manage(1, "D", 201) + ", "
                + manage(2, "C", 202) + "]", OPEN + ", \"ids\": [1, 2]");
        // Two errors are expected, and the first ends with the licence refusal.
        assertEquals(2, result.getAllErrorOrValidateInfo().size());
        assertTrue(errors(result).get(0).endsWith("is not granted"));
        // The closed row's user is expected to stay unbound and the failed row's user to be bound,
        // as the test name says.
        assertFalse(row("bos_user", 501).getBoolean("accountbound"));
        assertTrue(row("bos_user", 502).getBoolean("accountbound"));
        // One operation record is expected for each of the two rows.
        assertEquals(2, rows("tsirm_operationmanagerd").size());
        // The current user 7 passed by run() is expected on the row.
        assertEquals(7L, row("tsirm_operationmanage", 1).getLong("user"));
    }

    @Test
    void bindingFailsForAUserThatIsNotStored() throws Exception {
        // Row 3 starts at A, not yet opened, and its employee points at the missing user 999.
        OperationResult result = run(EMPLOYEES + "\"tsirm_operationmanage\": [" + manage(3, "A", 203) + "]", OPEN + ", \"ids\": [3]");
        // The only error expected is the message that user 999 does not exist and the account
        // cannot be bound.
        assertEquals(List.of("3 P E203: 用户“999”不存在，无法绑定账号。"), errors(result));
        // No operation record is expected when binding fails.
        assertTrue(rows("tsirm_operationmanagerd").isEmpty());
    }

    @Test
    void startKeepsTheLabelAndFinishDeletesIt() throws Exception {
        // Position 601 has two snapshots, only the first of them current, and one AI label row.
        String store = """
                "tsirm_positiontpl": [{"id": 601, "positionstatus": "C"}],
                "tsirm_positionsnaptpl": [{"id": 1, "position": 601, "iscurrent": true}, {"id": 2, "position": 601, "iscurrent": false}],
                "tsirm_ailabel": [{"id": 3, "entity": "tsirm_positiontpl", "pk": 601}]""";
        // The key is appended for each call, so both runs share this prefix.
        String operation = "\"entity\": \"tsirm_positiontpl\", \"ids\": [601], "
                + "\"plugin\": \"kd.tsc.tsirm.opplugin.web.op.position.PositionStatusChangeOp\", \"key\": ";
        run(store, operation + "\"posstart_donothing\"");
        // Starting sets A on the position and on its current snapshot, and leaves the label in
        // place.
        assertEquals("A", row("tsirm_positiontpl", 601).getString("positionstatus"));
        assertEquals("A", row("tsirm_positionsnaptpl", 1).getString("positionstatus"));
        assertEquals(1, rows("tsirm_ailabel").size());
        run(store, operation + "\"finish_donothing\"");
        // Finishing sets G on the position and on the current snapshot only; the non-current
        // snapshot keeps no status, and the label is deleted.
        assertEquals("G", row("tsirm_positiontpl", 601).getString("positionstatus"));
        assertEquals("G", row("tsirm_positionsnaptpl", 1).getString("positionstatus"));
        assertEquals(null, row("tsirm_positionsnaptpl", 2).get("positionstatus"));
        assertTrue(rows("tsirm_ailabel").isEmpty());
    }

    @Test
    void singleFileIsRereadAndOtherStagesAskNoContact() throws Exception {
        // Stage 51 is an offer stage and 52 is not. File 901 has a phone and an email; file 902
        // has neither.
        String store = """
                "tsrbd_recruitstage": [{"id": 51, "isoffer": true}, {"id": 52, "isoffer": false}],
                "tsirm_appfile": [{"id": 901, "name": "A", "filestatus": "A", "recruproc": {"id": 1}, "phone": "1", "email": "a@b"},
                  {"id": 902, "name": "B", "filestatus": "A", "recruproc": {"id": 1}, "phone": "", "email": ""}]""";
        // This operation runs a validator rather than a plug-in, and the target stage comes
        // through the option variable stageId.
        String operation = "\"entity\": \"tsirm_appfile\", \"key\": \"changestage\", "
                + "\"validator\": \"kd.tsc.tsirm.opplugin.web.validator.appfile.ChangeStageStatusValidator\", ";
        // File 901 is passed as a row holding only id and recruproc, yet no error is expected for
        // the offer stage. Per the test name, this relies on the stored file being read again.
        assertEquals(List.of(), errors(run(store, operation + "\"option\": {\"stageId\": 51}, \"rows\": [{\"id\": 901, \"recruproc\": {\"id\": 1}}]")));
        // File 902 lacks contact details, but stage 52 is not an offer stage, so no error is
        // expected.
        assertTrue(run(store, operation + "\"option\": {\"stageId\": 52}, \"ids\": [902]").getAllErrorOrValidateInfo().isEmpty());
    }

    @Test
    void archiveNamesOnlyStoredPersons() throws Exception {
        // Person 1 has index 9301, which matches file 901's pid; file 902's pid 9302 matches no
        // person.
        OperationResult result = run("""
                "hrpi_person": [{"id": 1, "name": "张三", "personindexid": 9301}],
                "tsirm_appfile": [{"id": 901, "name": "A", "filestatus": "B", "pid": 9301}, {"id": 902, "name": "B", "filestatus": "B", "pid": 9302}]""",
                "\"entity\": \"tsirm_appfile\", \"key\": \"archive\", \"ids\": [901, 902], "
                        + "\"validator\": \"kd.tsc.tsirm.opplugin.web.validator.appfile.AppArchiveValidator\"");
        // Only file 901 gets the licence error, prefixed with the stored person's name; file 902
        // produces no error.
        assertEquals(List.of("901 张三许可校验异常，无法执行该操作，请联系系统管理员确认许可信息。"), errors(result));
    }

    @Test
    void reserveChecksOnlyOnTheOnJobFormAndOneRowGetsThePlainMessage() throws Exception {
        // Resume 1001 belongs to employee 201. Pool 1030 is
        // TSTPMTalentPoolConstants.DIMI_TP_ALLOCATED. Record 1101 already reserves the resume in
        // pool 1040.
        String store = """
                "tsirm_stdrsm": [{"id": 1001, "empid": 201, "fullname": "李雷", "number": "R001"}],
                "tsirm_talentpool": [{"id": 1030, "name": "离职员工库"}],
                "tsirm_reserverecord": [{"id": 1101, "stdrsm": 1001, "talentpool": {"id": 1040}}]""";
        // The unique list names the fields that make a reserve record a duplicate; the new row
        // 1201 repeats record 1101's resume and pool.
        String operation = "\"entity\": \"tsirm_reserverecord\", \"key\": \"save\", \"unique\": [\"stdrsm\", \"talentpool\"], "
                + "\"validator\": \"kd.tsc.tsirm.opplugin.web.validator.stdrsm.ReservereSaveValidator\", "
                + "\"rows\": [{\"id\": 1201, \"stdrsm\": 1001, \"talentpool\": {\"id\": 1040}}], ";
        // With an empty formId, only the duplicate error is expected, and the store still holds
        // one record.
        assertEquals(List.of("1201 数据重复：stdrsm,talentpool"), errors(run(store, operation + "\"option\": {\"formId\": \"\"}")));
        assertEquals(1, rows("tsirm_reserverecord").size());
        // Moving the stored record to pool 1050 removes the duplicate, so the on-job form yields
        // the "employee has left" message instead.
        OperationResult onJob = run(store.replace("\"talentpool\": {\"id\": 1040}", "\"talentpool\": {\"id\": 1050}"),
                operation + "\"option\": {\"formId\": \"tsirm_stdrsm_onjob\"}");
        assertEquals(List.of("1201 该员工已离职，操作失败。"), errors(onJob));
        // The store text has no record in pool 1030, so the run is expected to add one there.
        assertEquals(1, rows("tsirm_reserverecord", new QFilter("talentpool.id", "=", 1030L)).size());
    }
}
