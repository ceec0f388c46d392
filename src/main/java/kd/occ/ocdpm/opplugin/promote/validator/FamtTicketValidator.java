/*
 * Validates a full-amount coupon promotion scheme on save. The rule entry must be non-empty, and
 * each rule needs a nonzero target quantity plus at least one coupon row whose ticket type is set
 * and whose count is nonzero. The first failure throws a KDBizException, and each rule-level
 * failure carries the rule's 1-based position.
 */
package kd.occ.ocdpm.opplugin.promote.validator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.KDBizException;
import kd.bos.orm.util.CollectionUtils;

/**
 * 满赠券-保存校验
 */
public class FamtTicketValidator extends AbstractPromoteValidator {

    @Override
    public void checkFormView(DynamicObject promote) {
        // do nothing
    }

    @Override
    public void checkPromoteScheme(IDataModel dataModel) {
        //查询主界面值
        DynamicObject dynamicObject = dataModel.getDataEntity(true);
        //优惠规则分录
        DynamicObjectCollection rules = dynamicObject.getDynamicObjectCollection("ruleentity");
        //校验详情分录
        if (CollectionUtils.isEmpty(rules)) {
            throw new KDBizException(ResManager.loadKDString("优惠规则信息不能为空,请重新编辑", "FamtTicketValidator_0", "occ-ocdpm-opplugin"));
        }
        // Rule rows are counted from 1 so the message names the position the user sees; for
        // example, a failure on the second row formats 2.
        int index = 1;
        for (DynamicObject rule : rules) {
            int targetqty = rule.getInt("targetqty");
            if (targetqty==0){
                throw new KDBizException(String.format(ResManager.loadKDString("优惠规则%socc-ocdpm-opplugin_1", "FamtTicketValidator_2", "occ-ocdpm-opplugin"), index));
            }
            DynamicObjectCollection tickets = rule.getDynamicObjectCollection("fullticketentity");
            if (CollectionUtils.isEmpty(tickets)) {
                throw new KDBizException(String.format(ResManager.loadKDString("优惠规则%socc-ocdpm-opplugin_1", "FamtTicketValidator_2", "occ-ocdpm-opplugin"), index));
            }
            // get returns null when no ticket type is chosen, and a single such row fails the
            // whole rule.
            boolean isExistsTicketType = tickets.stream().anyMatch(s -> null == s.get("ticketstype"));
            if (isExistsTicketType){
                throw new KDBizException(String.format(ResManager.loadKDString("优惠规则%socc-ocdpm-opplugin_1", "FamtTicketValidator_2", "occ-ocdpm-opplugin"), index));
            }
            // Every failure in this loop uses the same message key, so only the rule position
            // tells them apart.
            boolean isExistsTicketQty = tickets.stream().anyMatch(a->a.getInt("intnumber")==0);
            if (isExistsTicketQty){
                throw new KDBizException(String.format(ResManager.loadKDString("优惠规则%socc-ocdpm-opplugin_1", "FamtTicketValidator_2", "occ-ocdpm-opplugin"), index));
            }
            index++;
        }
    }
}
