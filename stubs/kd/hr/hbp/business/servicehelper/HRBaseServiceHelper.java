/*
 * Stand-in for the platform's HR data service of one entity, over the in-memory store.
 */
package kd.hr.hbp.business.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DataStore;

public class HRBaseServiceHelper {

    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    /**
     * A bare untyped row; the platform's helper builds an empty row of its own entity.
     */
    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject();
    }

    public DynamicObject loadSingle(Object id) {
        DynamicObject[] rows = DataStore.load(entityName, new QFilter("id", "=", id));
        return rows.length == 0 ? null : rows[0];
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return DataStore.load(entityName, filters);
    }

    public void save(DynamicObject[] rows) {
        DataStore.save(entityName, rows);
    }

    public void deleteByFilter(QFilter[] filters) {
        DataStore.delete(entityName, filters);
    }
}
