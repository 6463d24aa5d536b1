/*
 * Stand-in for the platform's data row: named values, where a nested DynamicObject is a referenced
 * row. A dotted name such as "employee.id" walks the nested rows; an absent number reads 0 and an
 * absent boolean false.
 */
package kd.bos.dataentity.entity;

import com.fasterxml.jackson.annotation.JsonValue;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DynamicObject {

    private final Map<String, Object> values = new LinkedHashMap<>();

    public Object get(String name) {
        int dot = name.indexOf('.');
        if (dot < 0) {
            return values.get(name);
        }
        Object ref = values.get(name.substring(0, dot));
        return ref instanceof DynamicObject ? ((DynamicObject) ref).get(name.substring(dot + 1)) : null;
    }

    public void set(String name, Object value) {
        values.put(name, value);
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : value.toString();
    }

    public long getLong(String name) {
        Object value = get(name);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return value == null || value.toString().isEmpty() ? 0L : Long.parseLong(value.toString());
    }

    public int getInt(String name) {
        return (int) getLong(name);
    }

    public boolean getBoolean(String name) {
        Object value = get(name);
        return value != null && Boolean.parseBoolean(value.toString());
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    /** The row's own values by name, as written to JSON. */
    @JsonValue
    public Map<String, Object> getValues() {
        return values;
    }

    /** A copy down to the nested rows, so that a change to it leaves this row as it is. */
    public DynamicObject copy() {
        DynamicObject copy = new DynamicObject();
        values.forEach((name, value) -> copy.values.put(name, copyValue(value)));
        return copy;
    }

    private static Object copyValue(Object value) {
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).copy();
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            ((List<?>) value).forEach(item -> list.add(copyValue(item)));
            return list;
        }
        return value;
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
