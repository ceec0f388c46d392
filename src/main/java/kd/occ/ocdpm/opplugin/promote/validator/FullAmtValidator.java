/*
 * Checks a scheme whose rules reduce the amount once a target amount is reached. The header flag
 * "isqtycontrol" is read once. Each "ruleentity" row then needs a nonzero "targetamount" and a
 * nonzero "reductionamount", plus a nonzero "minqty" when the flag is set. The first failing rule
 * stops the check with a KDBizException that carries the rule's 1-based position.
 */
package kd.occ.ocdpm.opplugin.promote.validator;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.KDBizException;
import kd.bos.orm.util.CollectionUtils;

public class FullAmtValidator extends AbstractPromoteValidator {
    @Override
    public void checkPromoteScheme(IDataModel dataModel) {
        DynamicObject dynamicObject = dataModel.getDataEntity(true);
        //是否控制数量
        boolean isQtyControl = dynamicObject.getBoolean("isqtycontrol");
        // 优惠规则
        DynamicObjectCollection rules = dynamicObject.getDynamicObjectCollection("ruleentity");
        // 校验优惠规则中条件是否为必录项
        if (CollectionUtils.isEmpty(rules)) {
            // An empty rule list is rejected before the loop starts.
            throw new KDBizException(ResManager.loadKDString("优惠规则信息不能为空,请重新编辑", "FullAmtValidator_0", "occ-ocdpm-opplugin"));
        }
        int index = 1;
        for (DynamicObject rule : rules) {
            // compareTo is used instead of equals below so that a zero at any scale, such as 0.00,
            // still counts as zero.
            BigDecimal targetAmount = rule.getBigDecimal("targetamount");
            //优惠规则：目标金额
            if(targetAmount.compareTo(BigDecimal.ZERO) == 0){
                throw new KDBizException(String.format(ResManager.loadKDString("优惠规则%s" + "occ-ocdpm-opplugin_1",
                        "FullAmtValidator_2", "occ-ocdpm-opplugin"), index));
            }
            //优惠规则：减免金额
            BigDecimal reductionAmount = rule.getBigDecimal("reductionamount");
            if(reductionAmount.compareTo(BigDecimal.ZERO) == 0){
                throw new KDBizException(String.format(ResManager.loadKDString("优惠规则%s" + "occ-ocdpm-opplugin_1",
                        "FullAmtValidator_2", "occ-ocdpm-opplugin"), index));
            }
            //如果控制；优惠规则：最低数量
            if(isQtyControl){
                // Minimum quantity is checked only when quantity control is on; otherwise a zero
                // here is allowed.
                int minQty = rule.getInt("minqty");
                if(minQty == 0){
                    throw new KDBizException(String.format(ResManager.loadKDString("优惠规则%s" + "occ-ocdpm-opplugin_1",
                            "FullAmtValidator_2", "occ-ocdpm-opplugin"), index));
                }

            }
            // The counter moves on only after this rule passes every check.
            index++;
        }
    }

    @Override
    public void checkFormView(DynamicObject promote) {

    }
}
