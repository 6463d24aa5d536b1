/*
 * Licence checks of the recruitment app: asks the platform's licence server and turns its answer
 * into the maps the plug-ins read.
 */
package kd.tsc.tsirm.business.license;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.license.LicenseServer;
import kd.bos.license.LicenseServer.LicenseAnswer;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class TSIRMCertCommonHelper {

    /** The certificate's state: infoType FORBIDDEN with the message, or the total and used counts. */
    public static Map<String, Object> verifyCert(String certCode, String entity) {
        LicenseAnswer answer = LicenseServer.check(certCode, entity, Collections.emptyList());
        Map<String, Object> result = new HashMap<>();
        if (!answer.granted()) {
            result.put("infoType", "FORBIDDEN");
            result.put("message", answer.message());
            return result;
        }
        result.put("infoType", "NORMAL");
        result.put("totalCount", answer.totalCount());
        result.put("usedCount", answer.usedCount());
        return result;
    }

    /** Reserves licences for the persons: STATE TRUE, or FALSE with DATA holding the message. */
    public static Map<String, Object> updateUsedCertCount(String certCode, String entity, List<Long> personIndexIds) {
        LicenseAnswer answer = LicenseServer.check(certCode, entity, personIndexIds);
        Map<String, Object> result = new HashMap<>();
        result.put("STATE", answer.granted() ? "TRUE" : "FALSE");
        if (!answer.granted()) {
            result.put("DATA", Collections.singletonMap("message", answer.message()));
        }
        return result;
    }

    /** Checks the persons' licences: STATE SUCCESS, or FAIL with every pid asked in NEXISTID. */
    public static Map<String, Object> verifyCertByPid(String certCode, String entity, List<Long> pids) {
        LicenseAnswer answer = LicenseServer.check(certCode, entity, pids);
        Map<String, Object> result = new HashMap<>();
        result.put("STATE", answer.granted() ? "SUCCESS" : "FAIL");
        if (!answer.granted()) {
            result.put("NEXISTID", pids);
        }
        return result;
    }

    /** The stored persons (hrpi_person) whose personindexid is among the pids, keyed by it. */
    public static Map<Long, DynamicObject> getPersonByPids(List<Long> pids) {
        Map<Long, DynamicObject> personMap = new HashMap<>();
        for (DynamicObject person : BusinessDataServiceHelper.load("hrpi_person", "id,name,personindexid",
                new QFilter[]{new QFilter("personindexid", "in", pids)})) {
            personMap.put(person.getLong("personindexid"), person);
        }
        return personMap;
    }
}
