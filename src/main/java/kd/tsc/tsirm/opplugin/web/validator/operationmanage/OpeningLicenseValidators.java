/*
 * Checks each row of a license-opening operation and stops at the first check that fails for that
 * row. validate runs the base validator first and goes on only if no errors exist yet. It then
 * runs three checks on each entity in a fixed order: the activation status must not already be the
 * successful code, the employee's labor relation status period must equal one preset id, and the
 * labor relation type's category must be a key of the business permission config map. Each check
 * takes and returns a hasNext flag, so once one check returns false the later ones return at once.
 * Failures are written onto the row through failreason, failreasoncombo and checkfail, and the
 * first two checks also raise a fatal error message.
 */
package kd.tsc.tsirm.opplugin.web.validator.operationmanage;

import java.text.MessageFormat;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.tsc.tsirm.common.enums.TSIRMPreDataEnum;
import kd.tsc.tsirm.common.enums.operationmanage.ActivationStatus;
import kd.tsc.tsrbs.business.domain.bizperm.impl.BizPermValidateServiceImpl;
import kd.tsc.tsrbs.business.domain.rpc.IHrmpRpcService;
import kd.tsc.tsrbs.business.domain.rpc.impl.HrmpRpcServiceImpl;

/**
 * 开通资格校验器
 */
public class OpeningLicenseValidators extends HRDataBaseValidator {


    private static final Log LOG = LogFactory.getLog(OpeningLicenseValidators.class);

    /**
     * One RPC client shared by every instance of this validator, used only to fetch an employee's
     * current labor relation status.
     */
    private static final IHrmpRpcService HRMP_SERVICE = new HrmpRpcServiceImpl();

    /**
     * Property path to the status period id on the object returned by the labor relation status
     * RPC.
     */
    private static final String LABRELSTATUSPRD_ID = "labrelstatusprd.id";

    private static final String LABRELSTATUSPRD_NAME = "labrelstatusprd.name";

    /**
     * Property path on the employee object that gives the labor relation type id.
     */
    private static final String POSITION_LABORRELTYPE_ID = "laborreltype.id";


    @Override
    public void validate() {
        super.validate();
        // This looks at the errors of the whole batch, so a base-validator error on any one row
        // makes every row skip the checks below.
        if (!this.getValidateContext().getValidateResults().getValidateErrors().isEmpty()) {
            return;
        }

        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        /*
         * 校验项
         * 1.已经成功开通的校验
         * 2.人员用工关系状态校验
         * 3.人员用工关系类型校验
         * */
        for (ExtendedDataEntity dataEntity : dataEntities) {
            //校验开通状态
            boolean hasNext = true;
            //校验是否是已成功开通，不通过则跳过后续校验
            hasNext = this.checkActivationstatus(dataEntity, hasNext);

            //校验人员用工关系状态，不通过则跳过后续校验
            hasNext = this.checkLaborrelStatus(dataEntity, hasNext);

            //校验人员工用工关系类型
            this.checkLaborreltypecls(dataEntity, hasNext);
        }
    }


    /**
     * Loads the employee's labor relation type and passes only if its category id is a key of the
     * permission config map. On failure it marks the row with checkfail and a reason but adds no
     * validator error message, unlike the other two checks.
     */
    private boolean checkLaborreltypecls(ExtendedDataEntity dataEntity, boolean hasNext) {
        if (!hasNext) {
            return hasNext;
        }
        DynamicObject employeeObj = dataEntity.getDataEntity().getDynamicObject("employee");
        LOG.info("OpeningLicenseValidators.checkLaborreltypecls employeeObj :{}", employeeObj);
        // Precondition: the row has an employee set, otherwise employeeObj is null here.
        long laborrelTypeId = employeeObj.getLong(OpeningLicenseValidators.POSITION_LABORRELTYPE_ID);
        LOG.info("OpeningLicenseValidators.checkLaborreltypecls laborrelTypeId :{}", laborrelTypeId);

        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbss_laborreltype");
        // A type id that matches no hbss_laborreltype record yields null, which is handled below.
        DynamicObject laborrelTypeObj = serviceHelper.loadSingle(laborrelTypeId);
        LOG.info("OpeningLicenseValidators.checkLaborreltypecls laborrelTypeObj :{}", laborrelTypeObj);
        if (laborrelTypeObj == null) {
            //缺失人员用工关系类型，校验不通过
            dataEntity.getDataEntity().set("failreason", "not exit laborrelType by id : " + laborrelTypeId);
            dataEntity.getDataEntity().set("failreasoncombo", "0");
            dataEntity.getDataEntity().set("checkfail", Boolean.TRUE);
            hasNext = false;
            return hasNext;
        }
        // The category id on the type record, which is what the permission config map is keyed by.
        long laborrelTypeClsId = laborrelTypeObj.getLong("laborreltypecls_id");
        //校验人员用工关系类型分类是否在配置范围内
        Map<Long, String> idMap = BizPermValidateServiceImpl.getInstance().getBizPermConfMap();

        LOG.info("OpeningLicenseValidators.checkLaborreltypecls param {} values {}", laborrelTypeClsId, idMap);
        // Set to 1 before the test so that a passing row ends with 1, while a failing row
        // overwrites it with 0.
        dataEntity.getDataEntity().set("failreasoncombo", "1");
        // Example: if the config map holds keys 10 and 20 and the category id is 30, the row fails
        // and failreason shows the type's name.
        if (!idMap.containsKey(laborrelTypeClsId)) {
            String msg = ResManager.loadKDString("该员工用工关系类型为“{0}”，不能开通。",
                    "OpeningLicenseValidators_2", "tsc-tsirm-opplugin", new Object[0]);
            dataEntity.getDataEntity().set("failreason", MessageFormat.format(msg,
                    laborrelTypeObj.getString("name")));
            dataEntity.getDataEntity().set("failreasoncombo", "0");
            dataEntity.getDataEntity().set("checkfail", Boolean.TRUE);
            hasNext = false;
            return hasNext;
        }
        return hasNext;
    }

    private boolean checkLaborrelStatus(ExtendedDataEntity dataEntity, boolean hasNext) {
        //校验用工关系状态
        if (!hasNext) {
            return hasNext;
        }
        Long employeeId = dataEntity.getDataEntity().getLong("employee.id");
        // The RPC result is used without a null check, so the service must return a status object
        // for every employee id.
        DynamicObject laborRelStatusObj = HRMP_SERVICE.getEmployeeLaborRelStatus(employeeId);
        LOG.info("OpeningLicenseValidators.checkLaborrelStatus employeeId : {} laborRelStatusObj : {}", employeeId, laborRelStatusObj);
        long labrelstatusprdId = laborRelStatusObj.getLong(OpeningLicenseValidators.LABRELSTATUSPRD_ID);

        LOG.info("OpeningLicenseValidators.checkLaborrelStatus labrelstatusprdId {}", labrelstatusprdId);
        dataEntity.getDataEntity().set("failreasoncombo", "1");
        // Only the single preset LABRELSTATUSPRD id passes, and any other period id fails the row.
        if (labrelstatusprdId != TSIRMPreDataEnum.LABRELSTATUSPRD.getId()) {
            //用工关系状态不符合要求，校验不通过
            String msg = ResManager.loadKDString("该员工用工关系状态为“{0}”，不能开通。",
                    "OpeningLicenseValidators_1", "tsc-tsirm-opplugin", new Object[0]);
            dataEntity.getDataEntity().set("failreason", MessageFormat.format(msg,
                    laborRelStatusObj.getString("name")));
            // The entity's data, row and sub-row indexes are copied onto the row so that the
            // failure can be traced back to its position.
            dataEntity.getDataEntity().set("dataindex", dataEntity.getDataEntityIndex());
            dataEntity.getDataEntity().set("rowindex", dataEntity.getRowIndex());
            dataEntity.getDataEntity().set("subrowindex", dataEntity.getSubRowIndex());
            dataEntity.getDataEntity().set("failreasoncombo", "0");
            dataEntity.getDataEntity().set("checkfail", Boolean.TRUE);
            // Besides marking the row, this raises a fatal error with the same formatted text.
            addFatalErrorMessage(dataEntity, MessageFormat.format(msg, laborRelStatusObj.getString("name")));
            hasNext = false;
            return hasNext;
        }
        return hasNext;
    }

    /**
     * Rejects rows whose activation status already equals code B, because such rows cannot be
     * opened again.
     */
    private boolean checkActivationstatus(ExtendedDataEntity dataEntity, boolean hasNext) {
        if (!hasNext) {
            return hasNext;
        }
        String activationStatus = dataEntity.getDataEntity().getString("activationstatus");
        if (ActivationStatus.B.code.equals(activationStatus)) {
            //已成功开通状态不能再开通
            DynamicObject employeeObj = dataEntity.getDataEntity().getDynamicObject("employee");
            // The prefix is the person's name, a space, the employee number and a colon.
            String messagePrefix = employeeObj.getDynamicObject("person").getString("name") +
                    " " + employeeObj.getString("empnumber") + ": ";
            String tipMsg = ResManager.loadKDString("{0}该员工已经是开通成功状态，不能重复开通。",
                    "OpeningLicenseValidators_0", "tsc-tsirm-opplugin", new Object[]{messagePrefix});
            addFatalErrorMessage(dataEntity, tipMsg);
            hasNext = false;
            return hasNext;
        }
        return hasNext;
    }



}
