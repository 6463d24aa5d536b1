/*
 * Stand-in for the platform's business data service, reading the in-memory store. As on the
 * platform, a loaded row holds its id and the selected fields only.
 */
package kd.bos.servicehelper;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    public static DynamicObject[] load(String entity, String fields, QFilter[] filters) {
        return Arrays.stream(DataStore.load(entity, filters)).map(row -> select(row, fields))
                .toArray(DynamicObject[]::new);
    }

    /** A dotted field such as "recruproc.id" keeps the whole referenced row. */
    private static DynamicObject select(DynamicObject row, String fields) {
        DynamicObject selected = new DynamicObject();
        selected.set("id", row.get("id"));
        for (String field : fields.split(",")) {
            String name = field.trim().split("\\.")[0];
            selected.set(name, row.get(name));
        }
        return selected;
    }
}
