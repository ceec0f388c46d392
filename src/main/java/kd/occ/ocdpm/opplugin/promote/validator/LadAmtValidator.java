/*
 * Checks a stepped scheme whose tiers come from "ladentry" rather than "ruleentity". Each tier
 * needs a nonzero "ladtargetqty" and a nonzero "ladtargetamount", both read through
 * DynamicObjectUtils. An empty tier list is rejected first. After that, the first bad tier throws
 * a KDBizException with its 1-based position.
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

public class LadAmtValidator extends AbstractPromoteValidator {
    @Override
    public void checkPromoteScheme(IDataModel dataModel) {
        DynamicObject lad = dataModel.getDataEntity(true);
        DynamicObjectCollection rules = lad.getDynamicObjectCollection("ladentry");
        if (CollectionUtils.isEmpty(rules)) {
            throw new KDBizException(ResManager.loadKDString("优惠规则信息不能为空,请重新编辑", "LadAmtValidator_0", "occ-ocdpm-opplugin"));
        }
        int index = 1;
        for (DynamicObject rule : rules) {
            //台阶规则：目标数量
            int qty = DynamicObjectUtils.getInt(rule, "ladtargetqty");
            if(qty == 0){
                throw new KDBizException(String.format(ResManager.loadKDString("优惠规则%s" + "LadAmtValidator_1",
                        "LadAmtValidator_2", "occ-ocdpm-opplugin"), index));
            }
            //台阶规则：目标金额
            BigDecimal amount =  DynamicObjectUtils.getBigDecimal(rule,"ladtargetamount");
            // compareTo counts a zero at any scale as zero.
            if(amount.compareTo(BigDecimal.ZERO) == 0){
                throw new KDBizException(String.format(ResManager.loadKDString("优惠规则%s" + "LadAmtValidator_1",
                        "LadAmtValidator_2", "occ-ocdpm-opplugin"), index));
            }
            // The counter is advanced only after the tier passes both checks.
            index++;
        }
    }

    @Override
    public void checkFormView(DynamicObject promote) {

    }

}
