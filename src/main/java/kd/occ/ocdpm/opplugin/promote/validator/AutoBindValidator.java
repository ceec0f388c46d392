/*
 * Validates a bundle-reduction promotion scheme on save. It reads the model's data entity and
 * throws a KDBizException at the first missing or zero value, so each attempt reports only one
 * problem. checkPromoteScheme checks in a fixed order: first the bundle pick quantity, then either
 * every rule row (when itemgroup is "3") or the item list, and last the reduction amount.
 * checkFormView adds no check.
 */
package kd.occ.ocdpm.opplugin.promote.validator;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.KDBizException;
import kd.bos.orm.util.CollectionUtils;

/**
 * 捆绑立减-保存校验
 */
public class AutoBindValidator extends AbstractPromoteValidator {

    @Override
    public void checkFormView(DynamicObject promote) {
        // do nothing
    }

    @Override
    public void checkPromoteScheme(IDataModel dataModel) {
        //查询主界面值
        DynamicObject auto = dataModel.getDataEntity(true);
        //校验捆绑任选数量
        int pickQty = auto.getInt("bindpickqty");
        // Only zero is rejected here; getInt yields a primitive, so a negative pick quantity
        // passes.
        if (pickQty==0){
            throw new KDBizException(ResManager.loadKDString("捆绑任选信息不能为空,请重新编辑", "AutoBindValidator_0", "occ-ocdpm-opplugin"));
        }
        String itemType = auto.getString("itemgroup");
        // Calling equals on the literal keeps a null itemgroup from throwing; null or any value
        // other than "3" takes the item list branch.
        if ("3".equals(itemType)) {
            //优惠规则分录
            DynamicObjectCollection rules = auto.getDynamicObjectCollection("ruleentry");
            //校验详情分录
            if (CollectionUtils.isEmpty(rules)) {
                throw new KDBizException(ResManager.loadKDString("优惠规则信息不能为空,请重新编辑", "AutoBindValidator_1", "occ-ocdpm-opplugin"));
            }
            // Each rule needs a nonzero pick quantity and at least one group item. The message is
            // formatted with the row's groupseqno rather than its position, so a failing row
            // holding groupseqno 2 reports 2.
            for (DynamicObject rule : rules) {
                int groupSeqNo = rule.getInt("groupseqno");
                int pickqty = rule.getInt("pickqty");
                if (pickqty==0){
                    throw new KDBizException(String.format(ResManager.loadKDString("优惠规则分组%socc-ocdpm-opplugin_2", "AutoBindValidator_5", "occ-ocdpm-opplugin"), groupSeqNo));
                }
                DynamicObjectCollection items = rule.getDynamicObjectCollection("groupitementry");
                if (CollectionUtils.isEmpty(items)) {
                    throw new KDBizException(String.format(ResManager.loadKDString("优惠规则分组%sAutoBindValidator_2", "AutoBindValidator_6", "occ-ocdpm-opplugin"), groupSeqNo));
                }
            }
        }else {
            //商品清单信息
            DynamicObjectCollection itementry = auto.getDynamicObjectCollection("itementry");
            if (CollectionUtils.isEmpty(itementry)){
                throw new KDBizException(ResManager.loadKDString("商品清单信息不能为空,请重新编辑", "AutoBindValidator_3", "occ-ocdpm-opplugin"));
            }
        }
        BigDecimal totalprice = auto.getBigDecimal("bindreduceamount");
        // compareTo treats 0.00 as zero, which equals would not. This check runs after the entry
        // checks, so an entry error is reported first.
        if (totalprice.compareTo(BigDecimal.ZERO)==0){
            throw new KDBizException(ResManager.loadKDString("捆绑立减金额不能为空,请重新编辑", "AutoBindValidator_4", "occ-ocdpm-opplugin"));
        }
    }
}
