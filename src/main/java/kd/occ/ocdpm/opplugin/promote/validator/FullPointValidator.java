/*
 * Checks a scheme whose rules give points once a target amount is reached. Each "ruleentity" row
 * needs a nonzero "targetamount" and a non-empty "pointentity" collection. Every point row needs a
 * "pointtypeid" and a nonzero "pointqty". A nonzero "minqty" is also required when the header
 * "isqtycontrol" flag is set. The checks run in that order, and the first failure throws a
 * KDBizException formatted with the rule's 1-based position.
 */
package kd.occ.ocdpm.opplugin.promote.validator;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.KDBizException;
import kd.bos.orm.util.CollectionUtils;

public class FullPointValidator extends AbstractPromoteValidator {
    @Override
    public void checkPromoteScheme(IDataModel dataModel) {
        DynamicObject dynamicObject = dataModel.getDataEntity(true);
        //是否控制数量
        boolean isQtyControl = dynamicObject.getBoolean("isqtycontrol");
        // 优惠规则
        DynamicObjectCollection rules = dynamicObject.getDynamicObjectCollection("ruleentity");

        // 校验优惠规则中条件是否为必录项
        if (CollectionUtils.isEmpty(rules)) {
            // An empty rule list fails before any rule is examined.
            throw new KDBizException(ResManager.loadKDString("优惠规则信息不能为空,请重新编辑", "FullPointValidator_0", "occ-ocdpm-opplugin"));
        }
        int index = 1;
        for (DynamicObject rule : rules) {
            //优惠规则：目标金额
            BigDecimal targetAmount = rule.getBigDecimal("targetamount");
            // A zero target amount, at any scale, fails the rule before its point rows are looked
            // at.
            if(targetAmount.compareTo(BigDecimal.ZERO) == 0){
                throw new KDBizException(String.format(ResManager.loadKDString("优惠规则%s" + "occ-ocdpm-opplugin_1",
                        "FullPointValidator_2", "occ-ocdpm-opplugin"), index));
            }
            //优惠规则：赠送积分
            DynamicObjectCollection pointentity = rule.getDynamicObjectCollection("pointentity");
            // A rule with no point rows fails even when its target amount is valid.
            if (CollectionUtils.isEmpty(pointentity)) {
                // 如果没有赠送积分则提醒：
                throw new KDBizException(String.format(ResManager.loadKDString("优惠规则%s" + "occ-ocdpm-opplugin_1",
                        "FullPointValidator_2", "occ-ocdpm-opplugin"), index));
            }
            // anyMatch stops at the first point row that has no point type.
            boolean isExistsPointType = pointentity.stream().anyMatch(s -> null == s.get("pointtypeid"));
            if (isExistsPointType) {
                // 如果没有积分类型则提醒
                throw new KDBizException(String.format(ResManager.loadKDString("优惠规则%s" + "occ-ocdpm-opplugin_1",
                        "FullPointValidator_2", "occ-ocdpm-opplugin"), index));
            }
            // This check is reached only when every row has a type, so it rejects the rule if any
            // row's quantity is exactly zero.
            boolean isExistsPoint = pointentity.stream().anyMatch(s -> s.getInt("pointqty") == 0);
            if (isExistsPoint) {
                // 如果没有赠送数量则提醒
                throw new KDBizException(String.format(ResManager.loadKDString("优惠规则%s" + "occ-ocdpm-opplugin_1",
                        "FullPointValidator_2", "occ-ocdpm-opplugin"), index));
            }
            //如果控制；优惠规则：最低数量
            if(isQtyControl){
                // Minimum quantity matters only under quantity control; otherwise a zero is
                // accepted.
                int minQty = rule.getInt("minqty");
                if(minQty == 0){
                    throw new KDBizException(String.format(ResManager.loadKDString("优惠规则%s" + "occ-ocdpm-opplugin_1",
                            "FullPointValidator_2", "occ-ocdpm-opplugin"), index));
                }

            }
            // The counter moves on only after all checks for this rule pass.
            index++;
        }
    }

    @Override
    public void checkFormView(DynamicObject promote) {

    }
}
