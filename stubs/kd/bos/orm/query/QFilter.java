/*
 * Stand-in for the platform's query filter, with the comparisons the callers use: "=" and "in".
 * Numbers compare by value whatever their boxed type.
 */
package kd.bos.orm.query;

import java.util.Collection;
import java.util.Collections;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;

    public QFilter(String property, String cp, Object value) {
        if (!"=".equals(cp) && !"in".equals(cp)) {
            throw new IllegalArgumentException("unsupported comparison " + cp);
        }
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    /** Whether the row's value of the property meets this filter. */
    public boolean test(DynamicObject row) {
        Object actual = row.get(property);
        Collection<?> wanted = "in".equals(cp) ? (Collection<?>) value : Collections.singleton(value);
        return wanted.stream().anyMatch(item -> same(actual, item));
    }

    private static boolean same(Object actual, Object wanted) {
        if (actual instanceof Number && wanted instanceof Number) {
            return ((Number) actual).longValue() == ((Number) wanted).longValue();
        }
        return actual != null && wanted != null && actual.toString().equals(wanted.toString());
    }

    @Override
    public String toString() {
        return property + " " + cp + " " + value;
    }
}
