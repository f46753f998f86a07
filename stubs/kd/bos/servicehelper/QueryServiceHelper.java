// Stand-in for the host platform's QueryServiceHelper: queries the records saved in an in-memory
// store. A selected reference gives the referenced id; a field inside an entry ("entry.field")
// gives one row per entry row.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

/**
 * Keeps saved records in a static in-memory map that every caller shares for the whole run, unlike
 * the platform's QueryServiceHelper, which queries the database.
 */
public class QueryServiceHelper {

    private static final Map<String, List<DynamicObject>> STORE = new HashMap<>();

    /** The host's save step: stores the record, replacing a stored record of the same id. */
    public static void save(String entityName, DynamicObject record) {
        List<DynamicObject> records = STORE.computeIfAbsent(entityName, key -> new ArrayList<>());
        records.removeIf(stored -> stored.getLong("id") == record.getLong("id"));
        records.add(record);
    }

    public static DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = query(entityName, selectFields, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = new DynamicObjectCollection();
        String[] fields = selectFields.split(",");
        for (DynamicObject record : STORE.getOrDefault(entityName, List.of())) {
            if (Arrays.stream(filters).allMatch(filter -> filter.test(record))) {
                select(record, fields, rows);
            }
        }
        return rows;
    }

    private static void select(DynamicObject record, String[] fields, DynamicObjectCollection rows) {
        String entry = null;
        for (String field : fields) {
            String head = field.trim().split("\\.")[0];
            if (record.get(head) instanceof DynamicObjectCollection) {
                entry = head;
            }
        }
        List<DynamicObject> lines = entry == null ? Collections.singletonList(null) : (DynamicObjectCollection) record.get(entry);
        for (DynamicObject line : lines) {
            DynamicObject row = new DynamicObject();
            for (String field : fields) {
                String[] pathAndAlias = field.trim().split("\\s+as\\s+");
                String path = pathAndAlias[0];
                Object value = entry != null && path.startsWith(entry + ".")
                        ? line.get(path.substring(entry.length() + 1)) : record.get(path);
                row.set(pathAndAlias[pathAndAlias.length - 1],
                        value instanceof DynamicObject ? ((DynamicObject) value).get("id") : value);
            }
            rows.add(row);
        }
    }
}
