/*
 * One test a job: the README's example input run through the runner, each job checked on its
 * operation's result and the stored rows.
 */
package runner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DataStore;

/**
 * Results are indexed by each operation's position in example.json. Index 0 is licences, 1 is
 * position submit, 4 is position bills, 5 is archive, 6 is stage change and 7 is reserve records.
 */
class ExampleJobsTest {

    private List<OperationResult> results;

    /**
     * Reruns the whole example before every test, reading example.json relative to the working
     * directory.
     */
    @BeforeEach
    void runExample() throws Exception {
        results = OperationRunner.run(Files.readString(Path.of("example.json")));
    }

    /**
     * Takes the first element of the loaded array, so an absent id fails with an exception rather
     * than returning null.
     */
    static DynamicObject row(String entity, long id) {
        return DataStore.load(entity, new QFilter("id", "=", id))[0];
    }

    /**
     * Turns every error, in collection order, into "pk message". For example, pk 3 with message
     * "韩梅梅 E202: not bos user info" gives "3 韩梅梅 E202: not bos user info".
     */
    static List<String> errors(OperationResult result) {
        return result.getAllErrorOrValidateInfo().stream()
                .map(error -> error.getPkValue() + " " + error.getMessage()).collect(Collectors.toList());
    }

    /**
     * Filters are passed together, as in the attachment checks that match both pk and uid.
     */
    static List<DynamicObject> rows(String entity, QFilter... filters) {
        return Arrays.asList(DataStore.load(entity, filters));
    }

    @Test
    void openLicences() {
        // The refusal text is expected both in row 2's error and in its failreason.
        String refusal = "licence 2+TXFE9NU13A of tsirm_stdrsm is not granted";
        // The order of the errors is part of the expectation, and row 4's message carries no name
        // prefix.
        assertEquals(List.of("1 赵敏 E205: 该员工已经是开通成功状态，不能重复开通。",
                "4 该员工用工关系状态为“离职”，不能开通。",
                "5 张伟 E204: 该员工用工关系类型为“实习”，不能开通。",
                "3 韩梅梅 E202: not bos user info",
                "2 李雷 E201: " + refusal), errors(results.get(0)));
        // None of the five rows succeeds.
        assertTrue(results.get(0).getSuccessPkIds().isEmpty());
        // Row 2 ends failed (C) with the refusal as its reason, and user 501 ends bound.
        assertEquals("C", row("tsirm_operationmanage", 2).get("activationstatus"));
        assertEquals(refusal, row("tsirm_operationmanage", 2).getString("failreason"));
        assertTrue(row("bos_user", 501).getBoolean("accountbound"));
        // Row 5, refused for its labour relation type, is flagged checkfail; row 3 keeps the
        // binding error as its reason; row 4 stays at A.
        assertTrue(row("tsirm_operationmanage", 5).getBoolean("checkfail"));
        assertEquals("not bos user info", row("tsirm_operationmanage", 3).getString("failreason"));
        assertEquals("A", row("tsirm_operationmanage", 4).getString("activationstatus"));
        // Only row 2 leaves an operation record, and that record carries its failed status.
        List<DynamicObject> records = rows("tsirm_operationmanagerd");
        assertEquals(1, records.size());
        assertEquals(2L, records.get(0).getLong("operationmanage"));
        assertEquals("C", records.get(0).getString("activationstatus"));
    }

    @Test
    void submitPositions() {
        // Both positions succeed, listed in id order.
        assertEquals(List.of(601L, 602L), results.get(1).getSuccessPkIds());
        DynamicObject first = row("tsirm_positiontpl", 601);
        DynamicObject second = row("tsirm_positiontpl", 602);
        assertTrue(first.getBoolean("iscommitted"));
        assertEquals(81L, first.getLong("lowjoblevel.id"));
        assertEquals(92L, first.getLong("highjobgrade.id"));
        assertEquals(80L, second.getLong("lowjoblevel.id"));
        assertEquals(82L, second.getLong("highjoblevel.id"));
        // The position's vid points at its current snapshot. The snapshot holds attachment u1,
        // while the position itself holds none.
        DynamicObject snapshot = row("tsirm_positionsnaptpl", first.getLong("vid"));
        assertEquals(601L, snapshot.getLong("position"));
        assertTrue(snapshot.getBoolean("iscurrent"));
        List<DynamicObject> attachments = rows("bos_attachment", new QFilter("pk", "=", snapshot.getLong("id")));
        assertEquals(List.of("u1"), attachments.stream().map(a -> a.getString("uid")).collect(Collectors.toList()));
        assertTrue(rows("bos_attachment", new QFilter("pk", "=", 601L)).isEmpty());
        // Position 602's AI label row holds its labels as a list.
        assertEquals(List.of("测试工程师", "测试"), rows("tsirm_ailabel", new QFilter("pk", "=", 602L)).get(0).get("labels"));
    }

    @Test
    void changePositionStatus() {
        // Position 601 and its current snapshot end at D and lose their AI label; position 602
        // stays at C and keeps its label.
        assertEquals("D", row("tsirm_positiontpl", 601).getString("positionstatus"));
        assertEquals("D", row("tsirm_positionsnaptpl", row("tsirm_positiontpl", 601).getLong("vid")).getString("positionstatus"));
        assertEquals("C", row("tsirm_positiontpl", 602).getString("positionstatus"));
        assertTrue(rows("tsirm_ailabel", new QFilter("pk", "=", 601L)).isEmpty());
        assertEquals(1, rows("tsirm_ailabel", new QFilter("pk", "=", 602L)).size());
    }

    @Test
    void auditPositionBills() {
        assertEquals(List.of(801L, 802L), results.get(4).getSuccessPkIds());
        // Each bill is expected at C, with its name and snapshot copied to the position. Its
        // attachment, matched by uid, is found once on the position and once on the snapshot.
        for (long billId : new long[]{801, 802}) {
            DynamicObject bill = row("tsirm_positionbill", billId);
            assertEquals("C", bill.getString("billstatus"));
            DynamicObject position = row("tsirm_positiontpl", bill.getLong("position.id"));
            assertEquals(bill.getString("name"), position.getString("name"));
            assertEquals(bill.getLong("positionsnap.id"), position.getLong("vid"));
            String uid = rows("bos_attachment", new QFilter("pk", "=", billId)).get(0).getString("uid");
            assertEquals(1, rows("bos_attachment", new QFilter("pk", "=", position.getLong("id")), new QFilter("uid", "=", uid)).size());
            assertEquals(1, rows("bos_attachment", new QFilter("pk", "=", bill.getLong("positionsnap.id")), new QFilter("uid", "=", uid)).size());
        }
        assertEquals(602L, row("tsirm_positionbill", 802).getLong("position.id"));
    }

    @Test
    void archiveApplicantFiles() {
        // The licence message follows each applicant's name directly, with no separator.
        String licence = "许可校验异常，无法执行该操作，请联系系统管理员确认许可信息。";
        // File 902's status error comes first, then the licence errors, with 902 ahead of 901.
        assertEquals(List.of("902 韩梅梅的应聘状态为“流程中”，只有待入职的应聘者可以归档。",
                "902 韩梅梅" + licence, "901 李雷" + licence), errors(results.get(5)));
    }

    @Test
    void changeApplicantStage() {
        String licence = "许可校验异常，无法执行该操作，请联系系统管理员确认许可信息。";
        // The contact and process errors come first, then one licence error per file in id order.
        assertEquals(List.of("902 韩梅梅缺少手机号或邮箱，不能转入Offer环节。", "903 只能对相同流程下的候选人进行转移环节状态。",
                "901 李雷" + licence, "902 韩梅梅" + licence, "903 王芳" + licence), errors(results.get(6)));
    }

    @Test
    void saveReserveRecords() {
        // Record 1201 is refused as already reserved in TP01, and 1202 because its employee has
        // left. The first expected text ends with a literal backslash-n followed by a newline; the
        // second ends with a newline.
        assertEquals(List.of("1201 李雷：已储备至储备库（TP01），无需重复储备。\\n\n", "1202 王芳（R002）：该员工已离职，操作失败。\n"),
                errors(results.get(7)));
        // Only record 1203 succeeds.
        assertEquals(List.of(1203L), results.get(7).getSuccessPkIds());
        assertEquals(1203L, row("tsirm_reserverecord", 1203).getLong("id"));
        // Resume 1002 gets a record in pool 1030, and three records are stored in all.
        assertEquals(1, rows("tsirm_reserverecord", new QFilter("stdrsm", "=", 1002L), new QFilter("talentpool.id", "=", 1030L)).size());
        assertEquals(3, rows("tsirm_reserverecord").size());
    }
}
