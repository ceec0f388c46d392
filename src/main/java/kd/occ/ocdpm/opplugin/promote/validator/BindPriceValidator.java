/*
 * Validates a bundle-pricing promotion scheme on save. It reads the model's data entity and throws
 * a KDBizException at the first failed check. The checks run in order: the bundle quantity, then,
 * depending on itemgroup, either each rule row with its group items or the item list, then the
 * bundle total amount. Unlike bundle reduction, rule rows here also require every group item to
 * have a nonzero sale quantity and a nonzero promotion price. checkFormView adds no check.
 */
package kd.occ.ocdpm.opplugin.promote.validator;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.KDBizException;
import kd.bos.orm.util.CollectionUtils;

/** 捆绑定价-保存校验 */
public class BindPriceValidator extends AbstractPromoteValidator{

    /**
     * No view-level check applies to this promotion type, so the promote object is accepted
     * unchanged.
     */
    @Override
    public void checkFormView(DynamicObject promote) {
        //do nothing
    }



    @Override
    public void checkPromoteScheme(IDataModel dataModel) {
        //查询主界面值
        DynamicObject bindPrice = dataModel.getDataEntity(true);
        //基本信息-捆绑数量
        int pickQty = bindPrice.getInt("bindpickqty");
        if (pickQty==0){
            throw new KDBizException(ResManager.loadKDString("捆绑数量信息不能为空,请重新编辑", "BindPriceValidator_0", "occ-ocdpm-opplugin"));
        }
        String itemType = bindPrice.getString("itemgroup");
        // Null or any value other than "3" falls to the item list branch; putting the literal
        // first in equals avoids a null pointer.
        if ("3".equals(itemType)) {
            //优惠规则分录
            DynamicObjectCollection rules = bindPrice.getDynamicObjectCollection("ruleentry");
            //校验详情分录
            if (CollectionUtils.isEmpty(rules)) {
                throw new KDBizException(ResManager.loadKDString("优惠规则信息不能为空,请重新编辑", "BindPriceValidator_1", "occ-ocdpm-opplugin"));
            }
            // Rows are checked one at a time, and the first failure stops the loop. All four
            // rule-row failures share message key BindPriceValidator_5 formatted with groupseqno,
            // so the message identifies the group but not which check failed.
            for (DynamicObject rule : rules) {
                int groupSeqNo = rule.getInt("groupseqno");
                int pickqty = rule.getInt("pickqty");
                if (pickqty==0){
                    throw new KDBizException(String.format(ResManager.loadKDString("优惠规则分组%socc-ocdpm-opplugin_2", "BindPriceValidator_5", "occ-ocdpm-opplugin"), groupSeqNo));
                }
                DynamicObjectCollection items = rule.getDynamicObjectCollection("groupitementry");
                if (CollectionUtils.isEmpty(items)) {
                    throw new KDBizException(String.format(ResManager.loadKDString("优惠规则分组%socc-ocdpm-opplugin_2", "BindPriceValidator_5", "occ-ocdpm-opplugin"), groupSeqNo));
                }
                boolean isSaleqtyZero = items.stream().anyMatch(a->a.getInt("saleqty")==0);
                if (isSaleqtyZero){
                    throw new KDBizException(String.format(ResManager.loadKDString("优惠规则分组%socc-ocdpm-opplugin_2", "BindPriceValidator_5", "occ-ocdpm-opplugin"), groupSeqNo));
                }
                // compareTo makes a price of 0.00 count as zero, and anyMatch stops at the first
                // such item.
                boolean isPriceZero = items.stream().anyMatch(a->a.getBigDecimal("promotionprice").compareTo(BigDecimal.ZERO)==0);
                if (isPriceZero){
                    throw new KDBizException(String.format(ResManager.loadKDString("优惠规则分组%socc-ocdpm-opplugin_2", "BindPriceValidator_5", "occ-ocdpm-opplugin"), groupSeqNo));
                }
            }
        }else {
            //商品清单信息
            DynamicObjectCollection itementry = bindPrice.getDynamicObjectCollection("itementry");
            if (CollectionUtils.isEmpty(itementry)){
                throw new KDBizException(ResManager.loadKDString("商品清单信息不能为空,请重新编辑", "BindPriceValidator_3", "occ-ocdpm-opplugin"));
            }
        }
        BigDecimal totalprice = bindPrice.getBigDecimal("bindtotalamount");
        // This is checked last, so entry errors surface before a zero total amount.
        if (totalprice.compareTo(BigDecimal.ZERO)==0){
            throw new KDBizException(ResManager.loadKDString("捆绑组合总金额不能为空,请重新编辑", "BindPriceValidator_4", "occ-ocdpm-opplugin"));
        }

    }


}
