/*
 * Stand-in for the platform's business data service, reading the in-memory store; the field list
 * is not applied, whole rows are handed out.
 */
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    public static DynamicObject[] load(String entity, String fields, QFilter[] filters) {
        return DataStore.load(entity, filters);
    }
}
