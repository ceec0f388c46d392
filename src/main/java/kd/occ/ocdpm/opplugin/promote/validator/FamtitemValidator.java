/*
 * Validates a whole-order spend promotion scheme on save and throws a KDBizException at the first
 * failure. Scheme-level checks come first: a non-null, nonzero target amount and, when quantity
 * control is on, a nonzero minimum quantity. Then the group entry must be non-empty. Each group
 * needs group items and a nonzero pick quantity, and each of its items needs a nonzero quantity
 * and a delivery stock type.
 */
package kd.occ.ocdpm.opplugin.promote.validator;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.KDBizException;
import kd.bos.orm.util.CollectionUtils;

/** 整单买满-保存校验 */
public class FamtitemValidator extends AbstractPromoteValidator{

    @Override
    public void checkFormView(DynamicObject promote) {
        //do nothing
    }



    @Override
    public void checkPromoteScheme(IDataModel dataModel) {
        //查询主界面值
        DynamicObject dynamicObject = dataModel.getDataEntity(true);
        BigDecimal targetAmount = dynamicObject.getBigDecimal("targetamount");
        // The null test runs first, so compareTo is never called on null; compareTo treats 0.00 as
        // zero.
        if (targetAmount==null || targetAmount.compareTo(BigDecimal.ZERO)==0){
            throw new KDBizException(ResManager.loadKDString("整单买满金额不能为空,请重新编辑", "FamtitemValidator_0", "occ-ocdpm-opplugin"));
        }
        boolean isQtyControl = dynamicObject.getBoolean("isqtycontrol");
        // minqty is read only when quantity control is enabled, so a zero minimum is allowed
        // otherwise.
        if (isQtyControl){
            int minQty = dynamicObject.getInt("minqty");
            if (minQty==0){
                throw new KDBizException(ResManager.loadKDString("促销方案已做数量控制,请输入最小数量", "FamtitemValidator_1", "occ-ocdpm-opplugin"));
            }
        }
        //分组分录
        DynamicObjectCollection rules = dynamicObject.getDynamicObjectCollection("ladentry");
        //校验详情分录
        if (CollectionUtils.isEmpty(rules)) {
            throw new KDBizException(ResManager.loadKDString("分组信息不能为空,请重新编辑", "FamtitemValidator_2", "occ-ocdpm-opplugin"));
        }
        for (DynamicObject rule : rules) {
            int pickQty = rule.getInt("pickqty");
            String groupNo = rule.getString("groupno");
            DynamicObjectCollection items = rule.getDynamicObjectCollection("groupitementry");
            // The empty-items check comes before the pick quantity check, so a group failing both
            // reports the items. Both use the same message key with the group's groupno.
            if (CollectionUtils.isEmpty(items)) {
                throw new KDBizException(String.format(ResManager.loadKDString("分组%socc-ocdpm-opplugin_3", "FamtitemValidator_4", "occ-ocdpm-opplugin"), groupNo));
            }
            if (pickQty==0){
                throw new KDBizException(String.format(ResManager.loadKDString("分组%socc-ocdpm-opplugin_3", "FamtitemValidator_4", "occ-ocdpm-opplugin"), groupNo));
            }
            // The || short-circuits, so getInt is called only when itemqty is present.
            boolean isItemqtyZero = items.stream().anyMatch(s -> null == s.get("itemqty") || 0 == s.getInt("itemqty"));
            if (isItemqtyZero){
                throw new KDBizException(String.format(ResManager.loadKDString("分组%socc-ocdpm-opplugin_3", "FamtitemValidator_4", "occ-ocdpm-opplugin"), groupNo));
            }
            boolean isDeliverystocktype = items.stream().anyMatch(s -> null == s.get("deliverystocktype"));
            if (isDeliverystocktype){
                throw new KDBizException(String.format(ResManager.loadKDString("分组%socc-ocdpm-opplugin_3", "FamtitemValidator_4", "occ-ocdpm-opplugin"), groupNo));
            }
        }
    }

}
