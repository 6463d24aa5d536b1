/*
 * Opens licenses for operation-management records inside the operation transaction, after a
 * validator has marked each record with checkfail. Records that passed validation are sorted by
 * activation status into those needing an account binding and those that can take a license
 * directly. The binding step calls an HR service for user ids, then bindAccount. The license step
 * checks the certificate, then reserves license slots for person index ids. Records move between
 * the shared success and failure lists as steps fail, and the operation records built along the
 * way are saved at the end. Failures are reported as fatal validation errors and removed from the
 * success ids.
 */
package kd.tsc.tsirm.opplugin.web.op.operationmanage;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.ReturnOperationArgs;
import kd.bos.entity.plugin.args.ValidatePrefixArgs;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.validate.ValidatePriority;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.sdk.tsc.common.vo.BizResult;
import kd.tsc.tsirm.business.domain.operationmanage.CreateOperationManageService;
import kd.tsc.tsirm.business.domain.operationmanage.helper.OperationManageRecordServiceHelper;
import kd.tsc.tsirm.business.domain.operationmanage.helper.OperationManageServiceHelper;
import kd.tsc.tsirm.business.domain.pc.factory.PCServiceFactory;
import kd.tsc.tsirm.business.domain.pc.service.AbstractEmpCVService;
import kd.tsc.tsirm.business.domain.stdrsm.helper.StandardResumeDataHelper;
import kd.tsc.tsirm.business.domain.stdrsm.service.StdRsmCommonService;
import kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.resume.IResumeService;
import kd.tsc.tsirm.business.license.TSIRMCertCommonHelper;
import kd.tsc.tsirm.common.enums.operationmanage.ActivationStatus;
import kd.tsc.tsirm.common.enums.operationmanage.OperatevalEnum;
import kd.tsc.tsirm.opplugin.web.validator.operationmanage.OpeningLicenseValidators;
import kd.tsc.tsrbd.common.utils.DateUtils;

/**
 * 运营管理-开通许可
 */
public class OpeningLicenseOp extends HRDataBaseOp {

    private static final Log LOG = LogFactory.getLog(OpeningLicenseOp.class);

    /**
     * Shared service instances obtained once per plugin instance; createOperationManageService
     * builds the operation records and stdRsmCommonService decides whether failed records still
     * need an account binding.
     */
    CreateOperationManageService createOperationManageService = CreateOperationManageService.Singleton.INSTANCE.getInstance();
    StdRsmCommonService stdRsmCommonService = StdRsmCommonService.getInstance();
    /**
     * Static so every plugin instance calls bindAccount through the same employee CV service.
     */
    private static final AbstractEmpCVService empCVService = PCServiceFactory.getEmpCVService();

    /**
     * Later steps read and write these fields on the data entities, so they must be loaded here;
     * checkfail is read to split the records, and rowindex, subrowindex and dataindex place the
     * error messages.
     */
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        e.getFieldKeys().add("activationstatus");
        e.getFieldKeys().add("employee");
        //失败原因
        e.getFieldKeys().add("failreason");
        //激活时间
        e.getFieldKeys().add("activationtime");
        //操作人
        e.getFieldKeys().add("user");
        //失败原因分类
        e.getFieldKeys().add("failreasoncombo");
        //错误信息索引
        e.getFieldKeys().add("dataindex");
        e.getFieldKeys().add("rowindex");
        e.getFieldKeys().add("subrowindex");
        e.getFieldKeys().add("checkfail");//存储是否校验失败

    }

    @Override
    public void validatePrefix(final ValidatePrefixArgs validatePrefixArgs) {
        super.validatePrefix(validatePrefixArgs);
    }

    /**
     * The validator is given the last sequence so it runs after the other validators; it is the
     * source of the checkfail flag used in the transaction.
     */
    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        this.getOperationResult();
        OpeningLicenseValidators openingLicenseValidators = new OpeningLicenseValidators();
        openingLicenseValidators.setSeq(ValidatePriority.Last.getValue());
        e.addValidator(openingLicenseValidators);
    }

    /**
     * Order matters here: opendLicense moves records between the lists first, so the saves persist
     * the final status and fail reason, and errors are added only after the data is written.
     */
    @Override
    public void beginOperationTransaction(final BeginOperationTransactionArgs args) {
        super.beginOperationTransaction(args);

        //按校验结果拆分数据
        List<DynamicObject> validatorSuccessList = Arrays.stream(args.getDataEntities())
                .filter(dynamicObject -> !dynamicObject.getBoolean("checkfail"))
                .collect(Collectors.toList());
        List<DynamicObject> validatorFailList = Arrays.stream(args.getDataEntities())
                .filter(dynamicObject -> dynamicObject.getBoolean("checkfail"))
                .collect(Collectors.toList());
        // Collects the operation records built by the license steps; it is sized to the number of
        // entities because at most one record is added per entity.
        List<DynamicObject> operationManagerdObjList = new ArrayList<>(args.getDataEntities().length);
        // May remove entries from validatorSuccessList and append them to validatorFailList, so
        // both lists must be read only after this call.
        opendLicense(validatorSuccessList, operationManagerdObjList, validatorFailList);
        if(!validatorFailList.isEmpty()){
            OperationManageServiceHelper.Singleton.INSTANCE.getInstance().save(validatorFailList.toArray(new DynamicObject[0]));
        }
        if(!validatorSuccessList.isEmpty()){
            OperationManageServiceHelper.Singleton.INSTANCE.getInstance().save(validatorSuccessList.toArray(new DynamicObject[0]));
        }
        // Operation records are saved through a separate record helper, not through the helper
        // that saves the entities themselves.
        if(!operationManagerdObjList.isEmpty()){
            OperationManageRecordServiceHelper.Singleton.INSTANCE.getInstance().save(operationManagerdObjList.toArray(new DynamicObject[0]));
        }
        if(!validatorFailList.isEmpty()){
            addValidatorError(validatorFailList);
        }
    }

    /**
     * Adds one ValidateResult per failed record, so each failure is reported on its own row. Each
     * error is FatalError and points back to the entity through the saved rowindex, subrowindex
     * and dataindex. Every record must have an employee with a person loaded, because the message
     * prefix reads the person's name and empnumber. For example, a record for an employee named Li
     * with number E01 and failreason "x" yields "Li E01: x".
     */
    private void addValidatorError(List<DynamicObject> validatorFailList) {
        String opKeyName = LocaleString.fromMap((Map) this.operateMeta.get("name")).getLocaleValue();
        String entityKey = this.billEntityType.getName();
        String tipMsg = ResManager.loadKDString("数据校验发现错误。", "OpeningLicenseOp_0", "tsc-tsirm-opplugin", new Object[0]);
        this.getOperationResult().setMessage(tipMsg);
        for(DynamicObject dynamicObject:validatorFailList) {
            ValidateResult validateResult = new ValidateResult();
            validateResult.setValidatorKey(opKeyName);
            // The result itself is marked successful; the failure is carried by the attached error
            // info.
            validateResult.setSuccess(true);
            validateResult.setNeedSign(false);
            validateResult.setNeedWfAssignPersons(false);
            validateResult.setCancelWriteLog(false);
            validateResult.setMessageType(0);
            OperateErrorInfo operateErrorInfo = new OperateErrorInfo();
            operateErrorInfo.setErrorCode("errorcode_001");
            operateErrorInfo.setLevel(ErrorLevel.FatalError);
            operateErrorInfo.setPkValue(dynamicObject.getLong("id"));
            operateErrorInfo.setEntityKey(entityKey);
            operateErrorInfo.setFieldKey(null);
            operateErrorInfo.setRowIndex(dynamicObject.getInt("rowindex"));
            operateErrorInfo.setSubRowIndex(dynamicObject.getInt("subrowindex"));
            operateErrorInfo.setDataEntityIndex(dynamicObject.getInt("dataindex"));
            operateErrorInfo.setTitle(opKeyName);
            DynamicObject employeeObj = dynamicObject.getDynamicObject("employee");
            String messagePrefix = employeeObj.getDynamicObject("person").getString("name") + " "
                    + employeeObj.getString("empnumber") + ": ";
            operateErrorInfo.setMessage(messagePrefix+dynamicObject.getString("failreason"));
            validateResult.addErrorInfo(operateErrorInfo);
            this.getOperationResult().getValidateResult().getValidateErrors().add(validateResult);
        }
    }

    /**
     * Any record with an error or validate info is removed from the success ids, so records
     * reported by addValidatorError are not counted as opened.
     */
    @Override
    public void onReturnOperation(ReturnOperationArgs e) {
        super.onReturnOperation(e);
        getOperationResult().getAllErrorOrValidateInfo().forEach(iOperateInfo-> {
            //有错误信息的数据不计入成功
            this.getOperationResult().getSuccessPkIds().remove(iOperateInfo.getPkValue());
        });
    }

    /**
     * 开通许可
     * @param validatorSuccessList 校验通过的数据
     */
    private void opendLicense(List<DynamicObject> validatorSuccessList, List<DynamicObject> operationManagerdObjList,
    List<DynamicObject> validatorFailList) {
        // With nothing that passed validation there is no binding or license work, so the lists
        // stay as they are.
        if(validatorSuccessList.isEmpty()){
            return;
        }
        //数据ID - 人员ID Map
        Map<Long, Long> userHrMap = new HashMap<>();
        //需调用bindAccount的员工ID
        List<Long> bindEmployeeIdList = new ArrayList<>(validatorSuccessList.size());
        // Fills userHrMap (record id to person id) for records that can take a license directly,
        // and bindEmployeeIdList with employee ids that first need bindAccount.
        filterStatus(validatorSuccessList, userHrMap, bindEmployeeIdList);
        // Runs before the license step; records whose binding fails are already in the failure
        // list when licenses are counted.
        invokeBindAccount(bindEmployeeIdList, validatorSuccessList, validatorFailList);
        // Only the entries in userHrMap reserve a license; records bound in the previous step
        // remain in the success list but are not in that map.
        setCertForbiddenFailOrSomeSuccess(validatorSuccessList, validatorFailList, operationManagerdObjList, userHrMap);

    }

    /**
     * 设置许可禁用失败或部分成功
     * @param validatorSuccessList 校验通过的数据
     * @param validatorFailList 校验失败或开通失败的数据
     * @param operationManagerdObjList 待批量保存的开通记录
     * @param userHrMap 需占用许可的数据ID - 人员ID
     */
    private void setCertForbiddenFailOrSomeSuccess(List<DynamicObject> validatorSuccessList,
                                        List<DynamicObject> validatorFailList,
                                        List<DynamicObject> operationManagerdObjList,
                                        Map<Long, Long> userHrMap) {
        //证书状态检查
        Map<String, Object> verifyCertMap = TSIRMCertCommonHelper.verifyCert("2+TXFE9NU13A",
                "tsirm_stdrsm");
        // With no certificate result, the method stops before building any operation record, so
        // the success list is saved unchanged.
        if(null == verifyCertMap){
            return;
        }
        //许可被禁用，全部开通失败
        if("FORBIDDEN".equals(verifyCertMap.get("infoType"))){
            Object message = verifyCertMap.get("message");
            // A forbidden certificate fails every remaining record with the returned message, and
            // clearing the list keeps them from being saved as successes.
            setCertFail(validatorSuccessList, validatorFailList, message.toString(), operationManagerdObjList);
            validatorSuccessList.clear();
            return;
        }
        //计算剩余可用许可数
        Object totalCountObj = verifyCertMap.get("totalCount");
        Object usedCountObj = verifyCertMap.get("usedCount");
        // Remaining licenses are total minus used; for example totalCount 10 and usedCount 8 give
        // 2.
        int haveCertNum = Integer.parseInt(totalCountObj.toString())
                - Integer.parseInt(usedCountObj.toString());
        //无剩余可用许可
        if(haveCertNum<=0){
            // With no licenses left, a reservation is still attempted; only an explicit FALSE
            // state with a DATA map fails every record here, otherwise processing continues to the
            // allocation below.
            Map<String, Object> invokeResultMap = invokeUpdateUsedCertCount(userHrMap);
            Map<String, Object> dataMap = (Map<String, Object>) invokeResultMap.get("DATA");
            if(null != dataMap && "FALSE".equals(invokeResultMap.get("STATE"))){
                //占用许可失败，全部开通失败
                Object message = dataMap.get("message");
                setCertFail(validatorSuccessList, validatorFailList, message, operationManagerdObjList);
                validatorSuccessList.clear();
                return;
            }
        }
        Map<String, Object> invokeResultMap;//证书调用结果
        // Counts every record still in the success list, including those not in userHrMap.
        int needCertNum = validatorSuccessList.size();

        //可用证书数 >= 最多需要的证书数
        if(haveCertNum >= needCertNum){
            // Enough licenses: every entry in userHrMap is reserved in one call.
            invokeResultMap = invokeUpdateUsedCertCount(userHrMap);
        }
        //可以部分成功
        else{
            //按剩余许可数分配
            Map<Long, Long> canGetCertMap = new HashMap<>();
            // Partial case: entries take licenses until the counter reaches zero, and the rest go
            // to failIdList. With 2 licenses left and 3 entries, two are kept and one fails. Which
            // entries get a license follows HashMap iteration order, not list order. AtomicInteger
            // is used because the lambda cannot change a local int.
            AtomicInteger certNum = new AtomicInteger(haveCertNum);
            List<Long> failIdList = new ArrayList<>();
            userHrMap.forEach((userHrMapKey, userHrMapValue)->{
                if(certNum.get()<=0){
                    failIdList.add(userHrMapKey);
                    return;
                }
                canGetCertMap.put(userHrMapKey, userHrMapValue);
                certNum.addAndGet(-1);
            });
            //标记未分配到许可的数据
            validatorSuccessList.forEach(dynamicObject -> {
                long id = dynamicObject.getLong("id");
                // Records left without a license get the over-limit message and join the failure
                // list; they are removed from the success list right after.
                if(failIdList.contains(id)){
                    dynamicObject.set("failreason",
                            ResManager.loadKDString("许可占用数量已超出购买数量上限，系统功能限制使用，请联系系统管理员补充许可购买数量。 ",
                                    "OpeningLicenseOp_1",
                                    "tsc-tsirm-opplugin", new Object[0]));
                    validatorFailList.add(dynamicObject);
                }
            });
            //剔除证书失败的数据
            validatorSuccessList.removeIf(dynamicObject -> failIdList.contains(dynamicObject.getLong("id")) );
            // Only the entries that were given a license are reserved.
            invokeResultMap = invokeUpdateUsedCertCount(canGetCertMap);
        }
        //生成开通记录并更新简历状态
        boolean ifOpenSuccess = buildOpenDate(validatorSuccessList, operationManagerdObjList, invokeResultMap, userHrMap);
        //开通失败时全部转为失败数据
        if(!ifOpenSuccess){
            // When buildOpenDate reports failure, every record still in the success list is moved
            // to the failure list, including any not in userHrMap.
            validatorFailList.addAll(validatorSuccessList);
            validatorSuccessList.clear();
        }
    }

    //证书状态不可用
    private void setCertFail(List<DynamicObject> list,
                             List<DynamicObject> validatorFailList,
                             Object message,
                             List<DynamicObject> operationManagerdObjList) {
        // Each record gets an operation record with status C and the message, and the entity
        // itself is stamped with status C, the message, the current time and the current user.
        // Unlike the binding failures, checkfail is not set here. The caller clears the source
        // list afterwards.
        list.forEach(dynamicObject -> {
            DynamicObject operationManagerdObj = createOperationManageService.buildOperationmanagerd(dynamicObject,
                    ActivationStatus.C,
                    OperatevalEnum.B);
            operationManagerdObj.set("failreason", message);
            operationManagerdObjList.add(operationManagerdObj);
            dynamicObject.set("activationstatus", ActivationStatus.C.code);
            dynamicObject.set("failreason", message);
            dynamicObject.set("activationtime", DateUtils.nowDateTime());
            dynamicObject.set("user", RequestContext.get().getCurrUserId());
            validatorFailList.add(dynamicObject);
        });
    }

    /**
     * Returns true only when the reservation state is TRUE. In that case it builds status B
     * operation records, stamps the entities, and sets the matching standard resumes to status B
     * without history. Otherwise it marks the same records as C with the returned message. Records
     * not in userHrMap are skipped in both branches.
     */
    private boolean buildOpenDate(List<DynamicObject> validatorSuccessList,
                                  List<DynamicObject> operationManagerdObjList,
                                  Map<String, Object> invokeResultMap,
                                  Map<Long, Long> userHrMap) {
        // An empty map means no license was reserved, so this returns false and the caller moves
        // all remaining success records to the failure list.
        if(userHrMap.isEmpty()){
            return false;
        }
        boolean ifOpenSuccess = true;
        if("TRUE".equals(invokeResultMap.get("STATE"))){
            List<Long> employeeIdList = new ArrayList<>(validatorSuccessList.size());
            for(DynamicObject dynamicObject: validatorSuccessList){
                //只处理占用许可的数据
                if(!userHrMap.containsKey(dynamicObject.getLong("id"))){
                    continue;
                }
                DynamicObject operationManagerdObj = createOperationManageService.buildOperationmanagerd(dynamicObject,
                        ActivationStatus.B,
                        OperatevalEnum.B);
                operationManagerdObjList.add(operationManagerdObj);
                dynamicObject.set("activationstatus", ActivationStatus.B.code);
                dynamicObject.set("activationtime", DateUtils.nowDateTime());
                dynamicObject.set("user", RequestContext.get().getCurrUserId());
                // Clears a reason left from an earlier failed attempt, since records with status C
                // can be opened again.
                dynamicObject.set("failreason", "");
                employeeIdList.add(dynamicObject.getLong("employee.id"));
            }
            // Standard resumes are looked up by employee id for the records that took a license.
            List<Long> stdRsmIdList = StandardResumeDataHelper.batchQueryStdRsmByEmpId(employeeIdList);
            LOG.info("OpeningLicenseOp.buildOpenDate stdRsmIdList {} employeeIdList {}",
                    stdRsmIdList, employeeIdList);
            Map<String, Object> paramMap = Collections.singletonMap("status",
                    "B");
            // Marks the resumes B in one batch; the update is made without a history entry.
            new IResumeService().updateStdRsmWithNoHistory(stdRsmIdList, paramMap);

        } else{
            //许可占用失败
            Map<String, Object> dataMap = (Map<String, Object>) invokeResultMap.get("DATA");
            // The failure branch expects the result to carry a DATA map holding the message.
            Object message = dataMap.get("message");
            for(DynamicObject dynamicObject: validatorSuccessList){
                //只处理占用许可的数据
                if(!userHrMap.containsKey(dynamicObject.getLong("id"))){
                    continue;
                }
                DynamicObject operationManagerdObj = createOperationManageService.buildOperationmanagerd(dynamicObject,
                        ActivationStatus.C,
                        OperatevalEnum.B);
                operationManagerdObj.set("failreason", message);
                operationManagerdObjList.add(operationManagerdObj);
                dynamicObject.set("activationstatus", ActivationStatus.C.code);
                dynamicObject.set("failreason", message);
                dynamicObject.set("activationtime", DateUtils.nowDateTime());
                dynamicObject.set("user", RequestContext.get().getCurrUserId());
            }
            // Returning false makes the caller move every remaining success record to the failure
            // list.
            ifOpenSuccess = false;
        }
        return ifOpenSuccess;
    }

    //按激活状态分类数据
    private void filterStatus(List<DynamicObject> validatorSuccessList,
                              Map<Long, Long> userHrMap,
                              List<Long> bindEmployeeIdList) {
        // All employee ids are sent to needBindAccount in one batch, but its answer is used only
        // for records with status C.
        List<Long> employeeIdList =  validatorSuccessList.stream()
                .map(dynamicObject -> dynamicObject.getLong("employee.id"))
                .collect(Collectors.toList());
        LOG.info("OpeningLicenseOp.filterStatus employeeIdList : {}", employeeIdList);
        Map<Long, Boolean> checkInvokeConditionMap = stdRsmCommonService.needBindAccount(employeeIdList);
        LOG.info("OpeningLicenseOp.filterStatus employeeIdList : {} checkInvokeConditionMap : {}",
                employeeIdList, checkInvokeConditionMap);
        for(DynamicObject dynamicObject: validatorSuccessList){
            long employeeId = dynamicObject.getLong("employee.id");
            //激活状态为A，需调用bindAccount
            if(ActivationStatus.A.code.equals(dynamicObject.getString("activationstatus"))){
                // Status A always needs bindAccount.
                bindEmployeeIdList.add(employeeId);
            }
            //激活状态为D，直接占用许可
            else if(ActivationStatus.D.code.equals(dynamicObject.getString("activationstatus"))){
                // Status D takes a license directly; the map key is the record id and the value is
                // the person id from employee.person.
                long userHrId = dynamicObject.getDynamicObject("employee").getDynamicObject("person").getLong("id");
                userHrMap.put(dynamicObject.getLong("id"), userHrId);
            }
            //激活状态为开通失败，则判断是否需要调用bindAccount
            else if(ActivationStatus.C.code.equals(dynamicObject.getString("activationstatus"))){
                // Records with any other status are put in neither collection, so they take no
                // license and no binding.
                checkInvokeMethod(userHrMap, bindEmployeeIdList, checkInvokeConditionMap, dynamicObject, employeeId);
            }
        }
    }

    //需要绑定账号的加入bindEmployeeIdList，否则加入userHrMap
    private void checkInvokeMethod(Map<Long, Long> userHrMap, List<Long> bindEmployeeIdList,
                                   Map<Long, Boolean> checkInvokeConditionMap,
                                   DynamicObject dynamicObject, long employeeId) {
        // The Boolean is unboxed directly, so needBindAccount is expected to return an entry for
        // every employee passed in.
        if(checkInvokeConditionMap.get(employeeId)){
            bindEmployeeIdList.add(employeeId);
        }else{
            long userHrId = dynamicObject.getDynamicObject("employee").getDynamicObject("person").getLong("id");
            userHrMap.put(dynamicObject.getLong("id"), userHrId);
        }
    }

    /**
     * 按人员索引ID调用证书接口占用许可
     * @param userHrMap 数据ID - 人员ID Map
     * @return Map<String, Object>
     */
    private Map<String, Object> invokeUpdateUsedCertCount(Map<Long, Long> userHrMap) {
        // An empty result map has no STATE key, so callers treat it the same as a non-TRUE state.
        if (userHrMap.isEmpty()) {
            return Maps.newHashMap();
        }
        // Loads the persons by id to turn each person id into its personindexid, which is what the
        // license service counts.
        QFilter qFilter = new QFilter("id", "in", userHrMap.values());
        DynamicObject[] hrPiPersons = BusinessDataServiceHelper.load("hrpi_person", "id,personindexid", new QFilter[]{qFilter});
        // Keys are person ids from one query, so toMap sees no duplicate keys here.
        Map<Long, Long> personIndexIdMap = Arrays.stream(hrPiPersons).collect(Collectors.toMap(dyn -> dyn.getLong("id"), dyn -> dyn.getLong("personindexid")));
        LOG.info("OpeningLicenseOp.opendLicense personIndexIdMap {} qFilter {}", personIndexIdMap, qFilter);

        // Only the index ids are sent, so one license is reserved per distinct person found.
        List<Long> pids = new ArrayList<>(personIndexIdMap.values());
        Map<String, Object> updateUsedCertCountMap = TSIRMCertCommonHelper.updateUsedCertCount(
                "2+TXFE9NU13A", "tsirm_stdrsm", pids);
        LOG.info("OpeningLicenseOp.opendLicense updateUsedCertCountMap {} param {}", updateUsedCertCountMap, pids);
        return updateUsedCertCountMap;
    }

    /**
     * 调用bindAccount绑定账号
     * @param bindEmployeeIdList：员工id
     * @param validatorSuccessList：校验通过的数据
     * @param validatorFailList：校验失败或开通失败的数据
     */
    private void invokeBindAccount(List<Long> bindEmployeeIdList,
                                   List<DynamicObject> validatorSuccessList,
                                   List<DynamicObject> validatorFailList) {
        // Nothing to bind when no record has status A or a status C that needs binding.
        if(bindEmployeeIdList.isEmpty()){
            return;
        }
        // Records are indexed by employee id to find them from the service's answer;
        // Collectors.toMap throws if two records share an employee.
        Map<Long, DynamicObject> employeeMap = validatorSuccessList.stream()
                .collect(Collectors.toMap(dynamicObject -> dynamicObject.getLong("employee.id"), Function.identity()));
        //通过员工id调用HR接口批量获取用户id
        Map<String, List<Long>> idMaps = new HashMap<>(bindEmployeeIdList.size());
        idMaps.put("employee", bindEmployeeIdList);
        // Sends {"employee": ids} to the HR person service; the answer carries a success flag and
        // a data map keyed by employee id.
        Map<String, Object> resultMap = (Map<String, Object>) HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIPersonService", "getUserIdByPersonInfo", new Object[]{idMaps});
        LOG.info("OpeningLicenseOp.opendLicense resultMap {} idMaps {}", resultMap, idMaps);

        // The success flag is cast and unboxed directly, so the answer must contain it.
        if ((Boolean)resultMap.get("success")) {
            Map<Long, Map<String, Long>> data = (Map)resultMap.get("data");
            doInvokeBindAccount(bindEmployeeIdList, validatorSuccessList, validatorFailList, employeeMap, data);
        } else {
            LOG.info("OpeningLicenseOp.opendLicense getUserIdByPersonInfo error");
            // Used only as a lookup of the employees sent; the merge function keeps duplicates
            // from throwing.
            Map<Long, Long> employeeIdMap = bindEmployeeIdList.stream().collect(Collectors.toMap(employeId -> employeId, employeId -> employeId, (v1, v2) -> v1));
            //接口调用失败，相关数据全部失败
            for(Iterator<DynamicObject> iterator = validatorSuccessList.iterator(); iterator.hasNext();){
                DynamicObject dynamicObject = iterator.next();
                long employeeId = dynamicObject.getLong("employee.id");
                if(employeeIdMap.containsKey(employeeId)){
                    // The iterator's remove is used so records can be taken out of the success
                    // list while it is being walked. Each is moved to the failure list with
                    // checkfail set and failreasoncombo "0".
                    iterator.remove();
                    dynamicObject.set("failreasoncombo", "0");
                    dynamicObject.set("checkfail", Boolean.TRUE);
                    dynamicObject.set("failreason", "invoke hrpi getUserIdByPersonInfo return fail");
                    validatorFailList.add(dynamicObject);
                }
            }
        }
    }

    private void doInvokeBindAccount(List<Long> bindEmployeeIdList,
                                     List<DynamicObject> validatorSuccessList,
                                     List<DynamicObject> validatorFailList,
                                     Map<Long, DynamicObject> employeeMap,
                                     Map<Long, Map<String, Long>> data) {
        // Each employee is handled on its own: a missing user entry or a failed bind moves only
        // that record to the failure list.
        for(Long employeeId: bindEmployeeIdList){
            Map<String, Long> dataValue = data.get(employeeId);
            DynamicObject dynamicObject = employeeMap.get(employeeId);
            // No entry in the data map means the employee has no user id, so bindAccount cannot be
            // called.
            if(dataValue == null){
                //没有用户信息
                validatorSuccessList.remove(dynamicObject);
                dynamicObject.set("failreasoncombo", "0");
                dynamicObject.set("checkfail", Boolean.TRUE);
                dynamicObject.set("failreason", "not bos user info");
                validatorFailList.add(dynamicObject);
                continue;
            }
            Long userId = dataValue.get("user");
            // The user id comes from the "user" key of the employee's entry.
            BizResult bizResult = empCVService.bindAccount(userId);
            LOG.info("OpeningLicenseOp.opendLicense bizResult {} userId {}", bizResult, userId);
            if(bizResult.getSuccess()){
                // On success the record is set to B and stays in the success list, but no entry is
                // added to userHrMap, so no license is reserved for it in the later step.
                dynamicObject.set("activationstatus", ActivationStatus.B.code);
                dynamicObject.set("failreason", "");
            }else{
                //调用bindAccount失败
                validatorSuccessList.remove(dynamicObject);
                dynamicObject.set("failreasoncombo", "0");
                dynamicObject.set("checkfail", Boolean.TRUE);
                dynamicObject.set("failreason", bizResult.getMessage());
                validatorFailList.add(dynamicObject);
            }
        }
    }
}
