// Stand-in for the maker's shared data-entity utility (not served by any registry).
package kd.occ.ocbase.common.util;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;

public class DynamicObjectUtils {

    /** The object's id, or 0 for no object. */
    public static long getPkValue(DynamicObject dataEntity) {
        return dataEntity == null ? 0L : dataEntity.getLong("id");
    }

    public static String getString(DynamicObject dataEntity, String name) {
        return dataEntity == null ? null : dataEntity.getString(name);
    }

    public static int getInt(DynamicObject dataEntity, String name) {
        return dataEntity == null ? 0 : dataEntity.getInt(name);
    }

    public static BigDecimal getBigDecimal(DynamicObject dataEntity, String name) {
        return dataEntity == null ? BigDecimal.ZERO : dataEntity.getBigDecimal(name);
    }
}
