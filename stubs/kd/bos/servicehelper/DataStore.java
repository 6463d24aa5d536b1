/*
 * Stand-in for the platform's database: rows kept in memory by entity name. A load hands out
 * copies and only a save writes; a row saved with id 0 gets a new id, written back to it too.
 */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class DataStore {

    private static final Map<String, List<DynamicObject>> TABLES = new LinkedHashMap<>();
    private static long nextId = 1;

    public static synchronized void clear() {
        TABLES.clear();
        nextId = 1;
    }

    public static synchronized DynamicObject[] load(String entity, QFilter... filters) {
        return TABLES.getOrDefault(entity, List.of()).stream()
                .filter(row -> filters == null || Arrays.stream(filters).allMatch(filter -> filter.test(row)))
                .map(DynamicObject::copy)
                .toArray(DynamicObject[]::new);
    }

    public static synchronized void save(String entity, DynamicObject... rows) {
        List<DynamicObject> table = TABLES.computeIfAbsent(entity, name -> new ArrayList<>());
        for (DynamicObject row : rows) {
            long id = row.getLong("id");
            if (id == 0) {
                id = nextId;
                row.set("id", id);
            }
            nextId = Math.max(nextId, id + 1);
            int index = indexOf(table, id);
            if (index < 0) {
                table.add(row.copy());
            } else {
                table.set(index, row.copy());
            }
        }
    }

    public static synchronized void delete(String entity, QFilter... filters) {
        for (DynamicObject row : load(entity, filters)) {
            TABLES.get(entity).remove(indexOf(TABLES.get(entity), row.getLong("id")));
        }
    }

    private static int indexOf(List<DynamicObject> table, long id) {
        for (int index = 0; index < table.size(); index++) {
            if (table.get(index).getLong("id") == id) {
                return index;
            }
        }
        return -1;
    }

    /** Every stored row by entity name, for printing. */
    public static synchronized Map<String, List<DynamicObject>> tables() {
        return TABLES;
    }
}
