/*
 * Checks a discount scheme made of count-based rules. The header flag "isqtycontrol" is read once.
 * Each "ruleentity" row needs a nonzero "targetamount" and a nonzero "discount", and also a
 * nonzero "minqty" when the flag is set. Any failure throws a KDBizException with the rule's
 * 1-based position and ends the check.
 */
package kd.occ.ocdpm.opplugin.promote.validator;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.KDBizException;
import kd.bos.orm.util.CollectionUtils;

public class FullCountValidator extends AbstractPromoteValidator {
    @Override
    public void checkPromoteScheme(IDataModel dataModel) {
        DynamicObject dynamicObject = dataModel.getDataEntity(true);
        //是否控制数量
        boolean isQtyControl = dynamicObject.getBoolean("isqtycontrol");
        // 优惠规则
        DynamicObjectCollection rules = dynamicObject.getDynamicObjectCollection("ruleentity");
        // 校验优惠规则中条件是否为必录项
        if (CollectionUtils.isEmpty(rules)) {
            throw new KDBizException(ResManager.loadKDString("优惠规则信息不能为空,请重新编辑", "FullCountValidator_0", "occ-ocdpm-opplugin"));
        }
        int index = 1;
        for (DynamicObject rule : rules) {
            // The target is read from the "targetamount" field as a BigDecimal; compareTo makes
            // both 0 and 0.00 count as zero.
            BigDecimal targetamount = rule.getBigDecimal("targetamount");
            //优惠规则：目标数量
            if(targetamount.compareTo(BigDecimal.ZERO) == 0){
                throw new KDBizException(String.format(ResManager.loadKDString("优惠规则%s" + "occ-ocdpm-opplugin_1",
                        "FullCountValidator_2", "occ-ocdpm-opplugin"), index));
            }
            //优惠规则：折扣
            BigDecimal discount = rule.getBigDecimal("discount");
            // Only an exact zero discount is rejected here; no other range is enforced.
            if(discount.compareTo(BigDecimal.ZERO) == 0){
                throw new KDBizException(String.format(ResManager.loadKDString("优惠规则%s" + "occ-ocdpm-opplugin_1",
                        "FullCountValidator_2", "occ-ocdpm-opplugin"), index));
            }
            //如果控制；优惠规则：最低数量
            if(isQtyControl){
                // Minimum quantity is checked only when the header flag is set, and the same flag
                // applies to every rule.
                int minQty = rule.getInt("minqty");
                if(minQty == 0){
                    throw new KDBizException(String.format(ResManager.loadKDString("优惠规则%s" + "occ-ocdpm-opplugin_1",
                            "FullCountValidator_2", "occ-ocdpm-opplugin"), index));
                }

            }
            // The index is advanced after a rule passes, so the next error names the right rule.
            index++;
        }
    }

    @Override
    public void checkFormView(DynamicObject promote) {

    }
}
