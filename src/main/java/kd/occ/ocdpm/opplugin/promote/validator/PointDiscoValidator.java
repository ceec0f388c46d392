/*
 * Checks a points discount scheme according to the header's "itemselected" mode. Mode 1 needs a
 * nonzero "allitemdisco". Mode 2 needs at least one "itemlistentry" row, and each row's discount
 * and quantity are checked. Any other mode passes with no checks. Errors go into a message buffer,
 * which is thrown as one KDBizException at the end.
 */
package kd.occ.ocdpm.opplugin.promote.validator;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.KDBizException;
import kd.bos.util.StringUtils;

/**
 * 积分折扣方案校验器
 */
public class PointDiscoValidator extends AbstractPromoteValidator {
    @Override
    public void checkPromoteScheme(IDataModel dataModel) {
        DynamicObject dynamicObject = dataModel.getDataEntity(true);
        // Because the branches exclude each other and the row loop breaks at its first failure, at
        // most one message is ever appended.
        StringBuilder msg = new StringBuilder();

        DynamicObjectCollection itemlistentry = dynamicObject.getDynamicObjectCollection("itemlistentry");
        int itemselected = dynamicObject.getInt("itemselected");

        // In mode 1 only the header-level discount matters; the item rows are not read.
        if(itemselected == 1){
            BigDecimal allitemdisco = dynamicObject.getBigDecimal("allitemdisco");
            if(allitemdisco.compareTo(BigDecimal.ZERO) == 0){
                msg.append(String.format(ResManager.loadKDString("全部商品折扣不能为空。",
                        "PointDiscoValidator_0", "occ-ocdpm-opplugin")));
            }

        }else if(itemselected == 2){
            // With no rows, mode 2 records the empty-entry message instead of looping.
            if(itemlistentry.size() >= 1){
                int i =1;
                // Rows are numbered from 1; if row 2 has a zero discount, the message names row 2
                // and later rows are not checked.
                for(DynamicObject item : itemlistentry){
                    BigDecimal discount = item.getBigDecimal("discount");
                    BigDecimal qty = item.getBigDecimal("qty");
                    // Discount is checked before quantity, so a row where both are zero reports
                    // only the discount.
                    if(discount.compareTo(BigDecimal.ZERO) == 0){
                        msg.append(String.format(ResManager.loadKDString("商品清单第%s行，折扣不能为空。",
                                "PointDiscoValidator_2", "occ-ocdpm-opplugin"),i));
                        break;
                    }
                    if(qty.compareTo(BigDecimal.ZERO) == 0){
                        msg.append(String.format(ResManager.loadKDString("商品清单第%s行，选择数量不能为空。",
                                "PointDiscoValidator_3", "occ-ocdpm-opplugin"),i));
                        break;
                    }
                    i++;
                    
                }

            }else {
                    msg.append(String.format(ResManager.loadKDString("商品选择单据体不能为空。",
                            "PointDiscoValidator_1", "occ-ocdpm-opplugin")));
            }
        }

        // An empty buffer means every applicable check passed, and the method returns normally.
        String showMsg = msg.toString();
        if(!StringUtils.isEmpty(showMsg)){
            throw new KDBizException(showMsg);
        }

    }

    @Override
    public void checkFormView(DynamicObject promote) {

    }
}
