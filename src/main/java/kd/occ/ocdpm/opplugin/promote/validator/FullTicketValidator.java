/*
 * Checks a scheme whose rules give coupons once a target amount is reached. Each "ruleentity" row
 * needs a nonzero "targetamount" and a non-empty "fullticketentity" collection. Every coupon row
 * needs a "ticketstype" and a nonzero "intnumber". A nonzero "minqty" is also required when the
 * header "isqtycontrol" flag is set. The first failing check throws a KDBizException formatted
 * with the rule's 1-based position, and later rules are not examined.
 */
package kd.occ.ocdpm.opplugin.promote.validator;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.KDBizException;
import kd.bos.orm.util.CollectionUtils;

public class FullTicketValidator extends AbstractPromoteValidator {
    @Override
    public void checkPromoteScheme(IDataModel dataModel) {
        DynamicObject dynamicObject = dataModel.getDataEntity(true);
        //是否控制数量
        boolean isQtyControl = dynamicObject.getBoolean("isqtycontrol");
        // 优惠规则
        DynamicObjectCollection rules = dynamicObject.getDynamicObjectCollection("ruleentity");
        // 校验优惠规则中条件是否为必录项
        if (CollectionUtils.isEmpty(rules)) {
            // An empty rule list is rejected up front.
            throw new KDBizException(ResManager.loadKDString("优惠规则信息不能为空,请重新编辑", "FullTicketValidator_0", "occ-ocdpm-opplugin"));
        }
        int index = 1;
        for (DynamicObject rule : rules) {
            //优惠规则：目标金额
            BigDecimal targetAmount = rule.getBigDecimal("targetamount");
            // compareTo treats any zero scale as zero, so 0.00 fails here as well.
            if(targetAmount.compareTo(BigDecimal.ZERO) == 0){
                throw new KDBizException(String.format(ResManager.loadKDString("优惠规则%s" + "FullTicketValidator_1",
                        "FullTicketValidator_2", "occ-ocdpm-opplugin"), index));
            }
            //优惠规则：优惠券赠送
            DynamicObjectCollection tickets = rule.getDynamicObjectCollection("fullticketentity");
            // A rule with no coupon rows fails even when its target amount is set.
            if(CollectionUtils.isEmpty(tickets)){
                // 如果没有赠送优惠券则提醒
                throw new KDBizException(String.format(ResManager.loadKDString("优惠规则%s" + "FullTicketValidator_1",
                        "FullTicketValidator_2", "occ-ocdpm-opplugin"), index));
            }
            // anyMatch stops at the first coupon row without a type.
            boolean isExistsTicketType = tickets.stream().anyMatch(s -> null == s.get("ticketstype"));
            if(isExistsTicketType){
                // 如果没有优惠券类型则提醒
                throw new KDBizException(String.format(ResManager.loadKDString("优惠规则%s" + "FullTicketValidator_1",
                        "FullTicketValidator_2", "occ-ocdpm-opplugin"), index));
            }
            //优惠规则：赠送数量
            boolean isExistsTicketQty = tickets.stream().anyMatch(a -> a.getInt("intnumber") == 0);
            // This check is reached only when every row has a type; any row whose "intnumber" is
            // exactly zero rejects the rule.
            if(isExistsTicketQty){
                throw new KDBizException(String.format(ResManager.loadKDString("优惠规则%s" + "FullTicketValidator_1",
                        "FullTicketValidator_2", "occ-ocdpm-opplugin"), index));
            }



            //如果控制；优惠规则：最低数量
            if(isQtyControl){
                // This is read only under quantity control; with the flag off, a zero minimum is
                // allowed.
                int minQty = rule.getInt("minqty");
                if(minQty == 0){
                    throw new KDBizException(String.format(ResManager.loadKDString("优惠规则%s" + "FullTicketValidator_1",
                            "FullTicketValidator_2", "occ-ocdpm-opplugin"), index));
                }

            }
            // The index advances only after the rule passes, so it matches the failing rule's
            // position.
            index++;
        }
    }

    @Override
    public void checkFormView(DynamicObject promote) {

    }
}
