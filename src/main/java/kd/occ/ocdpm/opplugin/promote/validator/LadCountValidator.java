/*
 * Checks a stepped discount scheme: every row of "ladentry" needs a nonzero "ladtargetqty" and a
 * nonzero "laddiscount", each read through DynamicObjectUtils. An empty collection fails first.
 * Otherwise the first tier that fails throws a KDBizException formatted with its 1-based position,
 * and later tiers are skipped.
 */
package kd.occ.ocdpm.opplugin.promote.validator;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.KDBizException;
import kd.bos.orm.util.CollectionUtils;
import kd.occ.ocbase.common.util.DynamicObjectUtils;

public class LadCountValidator extends AbstractPromoteValidator {
    @Override
    public void checkPromoteScheme(IDataModel dataModel) {
        DynamicObject dynamicObject = dataModel.getDataEntity(true);
        DynamicObjectCollection rules = dynamicObject.getDynamicObjectCollection("ladentry");
        if (CollectionUtils.isEmpty(rules)) {
            throw new KDBizException(ResManager.loadKDString("优惠规则信息不能为空,请重新编辑", "LadCountValidator_0", "occ-ocdpm-opplugin"));
        }
        int index = 1;
        for (DynamicObject rule : rules) {
            //台阶规则：目标数量
            int qty = DynamicObjectUtils.getInt(rule, "ladtargetqty");
            // The quantity is checked first, so a tier with both fields at zero stops here.
            if(qty == 0){
                throw new KDBizException(String.format(ResManager.loadKDString("优惠规则%s" + "LadCountValidator_1",
                        "LadCountValidator_2", "occ-ocdpm-opplugin"), index));
            }
            //台阶规则：折扣
            BigDecimal discount =  DynamicObjectUtils.getBigDecimal(rule,"laddiscount");
            // Only an exact zero discount is rejected; compareTo treats 0.00 as zero too.
            if(discount.compareTo(BigDecimal.ZERO) == 0){
                throw new KDBizException(String.format(ResManager.loadKDString("优惠规则%s" + "LadCountValidator_1",
                        "LadCountValidator_2", "occ-ocdpm-opplugin"), index));
            }
            // The index moves on only after the tier passes.
            index++;
        }
    }

    @Override
    public void checkFormView(DynamicObject promote) {

    }
}
