// Stand-in for the host platform's data service (the host can't be had here): an in-memory
// store by entity name and id.
package kd.bos.servicehelper;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class BusinessDataServiceHelper {

    private static final Map<String, DynamicObject> STORE = new HashMap<>();

    public static void put(String entityName, DynamicObject dataEntity) {
        STORE.put(entityName + "/" + dataEntity.getPkValue(), dataEntity);
    }

    /** The stored object, or null when there is none with that id. */
    public static DynamicObject loadSingle(Object pk, String entityName) {
        return STORE.get(entityName + "/" + pk);
    }
}
