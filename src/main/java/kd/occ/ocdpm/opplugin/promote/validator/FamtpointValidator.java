/*
 * Validates a full-amount points promotion scheme on save and throws a KDBizException at the first
 * failure. The item list must be non-empty, and when itemgroup is "1" with quantity control on,
 * every item needs a nonzero quantity. The rule entry must then be non-empty. Each rule needs a
 * nonzero target amount and at least one points row with a points type set and a nonzero points
 * quantity. checkFormView adds no check.
 */
package kd.occ.ocdpm.opplugin.promote.validator;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.KDBizException;
import kd.bos.orm.util.CollectionUtils;

/**满送积分-保存校验值*/
public class FamtpointValidator extends AbstractPromoteValidator{
    @Override
    public void checkPromoteScheme(IDataModel dataModel) {
        // 查询主界面值
        DynamicObject dynamicObject = dataModel.getDataEntity(true);
        // 校验商品清单
        String itemgroup = dynamicObject.getString("itemgroup");
        DynamicObjectCollection itemEntry = dynamicObject.getDynamicObjectCollection("itementry");
        if (CollectionUtils.isEmpty(itemEntry)) {
            throw new KDBizException(ResManager.loadKDString("商品清单信息不能为空,请重新编辑", "FamtpointValidator_0", "occ-ocdpm-opplugin"));
        }
        // Item quantities are checked only for itemgroup "1" with iscontrolqty true; every other
        // combination accepts zero quantities.
        if ("1".equals(itemgroup)&&dynamicObject.getBoolean("iscontrolqty")){
            int index =1;
            for (DynamicObject item : itemEntry) {
                BigDecimal qty = item.getBigDecimal("qty");
                // The message reports the 1-based row position, so a zero quantity in the third
                // item row formats 3.
                if (qty.compareTo(BigDecimal.ZERO)==0) {
                    throw new KDBizException(String.format(ResManager.loadKDString("商品清单第%socc-ocdpm-opplugin_1",
                            "FamtpointValidator_4", "occ-ocdpm-opplugin"), index));
                }
                index++;
            }
        }
        //优惠规则分录
        DynamicObjectCollection rules = dynamicObject.getDynamicObjectCollection("ruleentity");
        //校验详情分录
        if (CollectionUtils.isEmpty(rules)) {
            throw new KDBizException(ResManager.loadKDString("优惠规则信息不能为空,请重新编辑", "FamtpointValidator_2", "occ-ocdpm-opplugin"));
        }
        // This is a fresh counter for the rule loop; the item loop's index ended with its block,
        // so rule positions start again at 1.
        int index = 1;
        for (DynamicObject rule : rules) {
            BigDecimal targetamount = rule.getBigDecimal("targetamount");
            if (targetamount.compareTo(BigDecimal.ZERO)==0){
                throw new KDBizException(String.format(ResManager.loadKDString("优惠规则%socc-ocdpm-opplugin_3", "FamtpointValidator_5", "occ-ocdpm-opplugin"), index));
            }
            DynamicObjectCollection points = rule.getDynamicObjectCollection("pointentity");
            if (CollectionUtils.isEmpty(points)) {
                throw new KDBizException(String.format(ResManager.loadKDString("优惠规则%socc-ocdpm-opplugin_3", "FamtpointValidator_5", "occ-ocdpm-opplugin"), index));
            }
            // A points row with no points type chosen returns null from get and fails the rule.
            boolean isExistsPointType = points.stream().anyMatch(s -> null == s.get("pointtypeid"));
            if (isExistsPointType){
                throw new KDBizException(String.format(ResManager.loadKDString("优惠规则%socc-ocdpm-opplugin_3", "FamtpointValidator_5", "occ-ocdpm-opplugin"), index));
            }
            // All rule failures share message key FamtpointValidator_5 and differ only by rule
            // position.
            boolean isExistsPoint = points.stream().anyMatch(s -> s.getInt("pointqty")==0);
            if (isExistsPoint){
                throw new KDBizException(String.format(ResManager.loadKDString("优惠规则%socc-ocdpm-opplugin_3", "FamtpointValidator_5", "occ-ocdpm-opplugin"), index));
            }
            index++;
        }

    }

    @Override
    public void checkFormView(DynamicObject promote) {
        //do nothing
    }
    
}
