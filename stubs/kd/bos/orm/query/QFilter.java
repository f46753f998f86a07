// Stand-in for the host platform's QFilter: one "property = value" condition on a stored record,
// where a reference field compares by the referenced record's id.
package kd.bos.orm.query;

import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {

    private final String property;
    private final Object value;

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.value = value;
    }

    public boolean test(DynamicObject record) {
        Object stored = record.get(property);
        return Objects.equals(stored instanceof DynamicObject ? ((DynamicObject) stored).get("id") : stored, value);
    }
}
