/*
 * Queries of the standard resumes (tsirm_stdrsm).
 */
package kd.tsc.tsirm.business.domain.stdrsm.helper;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * Runs two read-only lookups on tsirm_stdrsm through BusinessDataServiceHelper.load, one by
 * employee and one by resume id.
 */
public class StandardResumeDataHelper {

    private static final String STD_RSM = "tsirm_stdrsm";

    /** Ids of the resumes of those employees. */
    public static List<Long> batchQueryStdRsmByEmpId(List<Long> employeeIds) {
        // Only the id column is loaded; an employee with several resumes yields several ids, in
        // load order, not the order of employeeIds.
        DynamicObject[] stdRsms = BusinessDataServiceHelper.load(STD_RSM, "id",
                new QFilter[]{new QFilter("empid", "in", employeeIds)});
        return Arrays.stream(stdRsms).map(stdRsm -> stdRsm.getLong("id")).collect(Collectors.toList());
    }

    /**
     * The caller names the columns as one comma-separated string, for example "id,empid".
     */
    public static DynamicObject[] batchQuerySelectFieldsyById(List<Long> ids, String selectFields) {
        return BusinessDataServiceHelper.load(STD_RSM, selectFields, new QFilter[]{new QFilter("id", "in", ids)});
    }
}
