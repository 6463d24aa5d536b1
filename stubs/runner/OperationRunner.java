/*
 * Runner: does the platform's part of an operation for the plug-ins here, and no more. Its input
 * (JSON) holds the stored rows by entity name (a nested object is a referenced row, embedded), the
 * current user and the operations to run in order. Each operation loads its rows by id (or takes
 * new rows), calls the plug-in's events in the platform's order, runs the validators by seq, takes
 * the rows that got an error out before the transaction, and returns the operation result. The
 * runner waits for background tasks after each operation, so that runs repeat.
 */
package runner;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.plugin.args.ReturnOperationArgs;
import kd.bos.entity.plugin.args.ValidatePrefixArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.validate.ValidateContext;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DataStore;
import kd.bos.threads.ThreadPools;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;

public class OperationRunner {

    private static final ObjectMapper MAPPER = new ObjectMapper().enable(DeserializationFeature.USE_LONG_FOR_INTS);

    public static void main(String[] args) throws Exception {
        String json = Files.readString(Path.of(args[0]));
        List<Map<String, Object>> operations = (List<Map<String, Object>>) MAPPER.readValue(json, Map.class).get("operations");
        List<OperationResult> results = run(json);
        for (int i = 0; i < results.size(); i++) {
            OperationResult result = results.get(i);
            System.out.println(operations.get(i).get("key") + " on " + operations.get(i).get("entity"));
            System.out.println("  success: " + result.getSuccessPkIds());
            System.out.println("  message: " + result.getMessage());
            result.getAllErrorOrValidateInfo().forEach(error -> System.out.println(
                    "  " + error.getLevel() + " " + error.getPkValue() + ": " + error.getMessage()));
        }
        System.out.println("store:");
        for (Map.Entry<String, List<DynamicObject>> table : DataStore.tables().entrySet()) {
            System.out.println("  " + table.getKey());
            for (DynamicObject row : table.getValue()) {
                System.out.println("    " + MAPPER.writeValueAsString(row));
            }
        }
    }

    /** Stores the input's rows, runs its operations in order and returns their results. */
    public static List<OperationResult> run(String json) throws Exception {
        Map<String, Object> input = MAPPER.readValue(json, Map.class);
        DataStore.clear();
        ((Map<String, List<Object>>) input.getOrDefault("store", Map.of())).forEach((entity, rows) ->
                rows.forEach(row -> DataStore.save(entity, (DynamicObject) toValue(row))));
        RequestContext.get().setCurrUserId(((Number) input.getOrDefault("user", 0L)).longValue());
        List<OperationResult> results = new ArrayList<>();
        for (Map<String, Object> operation : (List<Map<String, Object>>) input.get("operations")) {
            results.add(runOperation(operation));
            ThreadPools.awaitAll();
        }
        return results;
    }

    private static OperationResult runOperation(Map<String, Object> operation) throws Exception {
        String entity = (String) operation.get("entity");
        String key = (String) operation.get("key");
        OperateOption option = new OperateOption();
        ((Map<String, Object>) operation.getOrDefault("option", Map.of()))
                .forEach((name, value) -> option.setVariableValue(name, String.valueOf(value)));
        List<DynamicObject> rows = new ArrayList<>();
        for (Object id : (List<?>) operation.getOrDefault("ids", List.of())) {
            rows.addAll(Arrays.asList(DataStore.load(entity, new QFilter("id", "=", id))));
        }
        for (Object row : (List<?>) operation.getOrDefault("rows", List.of())) {
            rows.add((DynamicObject) toValue(row));
        }
        AbstractOperationServicePlugIn plugIn = operation.containsKey("plugin")
                ? (AbstractOperationServicePlugIn) Class.forName((String) operation.get("plugin")).getConstructor().newInstance()
                : new HRDataBaseOp();
        OperationResult result = new OperationResult();
        plugIn.initialize(new MainEntityType(entity), Map.of("name", Map.of("zh_CN", operation.getOrDefault("name", key))),
                option, result);
        // The field keys a plug-in adds here go unused, since the rows below carry every stored
        // field, whereas the platform loads only the fields the operation and its plug-ins ask
        // for.
        plugIn.onPreparePropertys(new PreparePropertysEventArgs());
        AddValidatorsEventArgs validatorArgs = new AddValidatorsEventArgs();
        plugIn.onAddValidators(validatorArgs);
        if (operation.containsKey("validator")) {
            validatorArgs.addValidator(newValidator((String) operation.get("validator"), option));
        }
        ExtendedDataEntity[] dataEntities = IntStream.range(0, rows.size())
                .mapToObj(index -> new ExtendedDataEntity(rows.get(index), index)).toArray(ExtendedDataEntity[]::new);
        if ("save".equals(key)) {
            checkUnique(entity, (List<String>) operation.getOrDefault("unique", List.of()), dataEntities, result);
        }
        plugIn.validatePrefix(new ValidatePrefixArgs());
        ValidateContext context = new ValidateContext(result.getValidateResult());
        for (AbstractValidator validator : validatorArgs.getValidators().stream()
                .sorted(Comparator.comparingInt(AbstractValidator::getSeq)).collect(Collectors.toList())) {
            validator.initialize(entity, dataEntities.clone(), option, context);
            validator.validate();
            if (!validator.getValidateResult().getAllErrorInfo().isEmpty()) {
                result.getValidateResult().getValidateErrors().add(validator.getValidateResult());
            }
        }
        Set<Object> failedPks = result.getAllErrorOrValidateInfo().stream().map(OperateErrorInfo::getPkValue)
                .collect(Collectors.toSet());
        DynamicObject[] passed = rows.stream().filter(row -> !failedPks.contains(row.getLong("id")))
                .toArray(DynamicObject[]::new);
        if (passed.length > 0) {
            // No transaction is opened, so if a later event throws, the saved rows stay stored,
            // whereas the platform rolls its transaction back.
            plugIn.beginOperationTransaction(new BeginOperationTransactionArgs(key, passed));
            // Only a key of save writes; any other key, delete included, leaves the store
            // unchanged, whereas the platform's delete removes the rows.
            if ("save".equals(key)) {
                DataStore.save(entity, passed);
            }
            plugIn.endOperationTransaction(new EndOperationTransactionArgs(key, passed));
            Arrays.stream(passed).forEach(row -> result.getSuccessPkIds().add(row.getLong("id")));
            plugIn.afterExecuteOperationTransaction(new AfterOperationArgs(key, passed));
        }
        plugIn.onReturnOperation(new ReturnOperationArgs());
        return result;
    }

    /** A validator no plug-in adds; ChangeStageStatusValidator takes its stage from option stageId. */
    private static AbstractValidator newValidator(String className, OperateOption option) throws Exception {
        Class<?> type = Class.forName(className);
        if (option.containsVariable("stageId")) {
            return (AbstractValidator) type.getConstructor(long.class)
                    .newInstance(Long.parseLong(option.getVariableValue("stageId")));
        }
        return (AbstractValidator) type.getConstructor().newInstance();
    }

    /**
     * The platform's unique-field check of a save: a row repeating a stored row's values of those
     * fields under another id (a referenced row compares by its id) gets an error, as the first
     * validate result.
     */
    private static void checkUnique(String entity, List<String> fields, ExtendedDataEntity[] dataEntities,
                                    OperationResult result) {
        ValidateResult repeated = new ValidateResult();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject row = dataEntity.getDataEntity();
            QFilter[] filters = fields.stream().map(field -> row.get(field) instanceof DynamicObject
                    ? new QFilter(field + ".id", "=", row.getLong(field + ".id"))
                    : new QFilter(field, "=", row.get(field))).toArray(QFilter[]::new);
            if (!fields.isEmpty() && Arrays.stream(DataStore.load(entity, filters))
                    .anyMatch(stored -> stored.getLong("id") != row.getLong("id"))) {
                OperateErrorInfo errorInfo = new OperateErrorInfo();
                errorInfo.setPkValue(row.getLong("id"));
                errorInfo.setLevel(ErrorLevel.Error);
                errorInfo.setMessage("数据重复：" + String.join(",", fields));
                repeated.addErrorInfo(errorInfo);
            }
        }
        if (!repeated.getAllErrorInfo().isEmpty()) {
            result.getValidateResult().getValidateErrors().add(repeated);
        }
    }

    private static Object toValue(Object json) {
        if (json instanceof Map) {
            DynamicObject row = new DynamicObject();
            ((Map<String, Object>) json).forEach((name, value) -> row.set(name, toValue(value)));
            return row;
        }
        if (json instanceof List) {
            return ((List<?>) json).stream().map(OperationRunner::toValue).collect(Collectors.toList());
        }
        return json;
    }
}
