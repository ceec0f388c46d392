/*
 * Gives callers the entryentity rows of one ocdpm_promotetype record, loaded by its id through the
 * platform data service.
 */
package kd.occ.ocdpm.business.promotion;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 促销政策帮助类
 */
public class OcdpmPromotePolicyHelper {

    /**
     * 查询促销类型的规则设置行（fieldkey、fieldname、require），促销类型不存在时返回 null
     */
    public static DynamicObjectCollection queryFilterRulesSetting(long promoteTypeId) {
        DynamicObject promoteType = BusinessDataServiceHelper.loadSingle(promoteTypeId, "ocdpm_promotetype");
        // Callers must check for null before they read any rows.
        return promoteType == null ? null : promoteType.getDynamicObjectCollection("entryentity");
    }
}
