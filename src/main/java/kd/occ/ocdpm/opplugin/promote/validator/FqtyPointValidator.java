/*
 * Checks a promotion scheme whose rules give points once a target quantity is reached, and rejects
 * it with a KDBizException at the first invalid rule. Rules come from the "ruleentity" collection
 * of the form's data entity. Each rule needs a nonzero "targetqty" and a non-empty "pointentity"
 * collection whose every row has a "pointtypeid" and a nonzero "pointqty". checkFormView has no
 * body here.
 */
package kd.occ.ocdpm.opplugin.promote.validator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.KDBizException;
import kd.bos.orm.util.CollectionUtils;

public class FqtyPointValidator extends AbstractPromoteValidator {
    @Override
    public void checkPromoteScheme(IDataModel dataModel) {
        DynamicObject dynamicObject = dataModel.getDataEntity(true);
        // 优惠规则
        DynamicObjectCollection rules = dynamicObject.getDynamicObjectCollection("ruleentity");
        // 校验优惠规则中条件是否为必录项
        if (CollectionUtils.isEmpty(rules)) {
            // An empty rule collection fails here, before any per-rule check runs.
            throw new KDBizException(ResManager.loadKDString("优惠规则信息不能为空,请重新编辑", "FqtyPointValidator_0", "occ-ocdpm-opplugin"));
        }
        // This is the 1-based position of the current rule, formatted into every per-rule error
        // message; a failure in the third rule builds its message with 3.
        int index = 1;
        for (DynamicObject rule : rules) {
            int targetqty = rule.getInt("targetqty");
            if (targetqty == 0) {
                throw new KDBizException(String.format(ResManager.loadKDString("优惠规则%s" + "occ-ocdpm-opplugin_1",
                        "FqtyPointValidator_2", "occ-ocdpm-opplugin"), index));
            }
            DynamicObjectCollection points = rule.getDynamicObjectCollection("pointentity");
            if (CollectionUtils.isEmpty(points)) {
                // 如果没有赠送积分则提醒：
                throw new KDBizException(String.format(ResManager.loadKDString("优惠规则%s" + "occ-ocdpm-opplugin_1",
                        "FqtyPointValidator_2", "occ-ocdpm-opplugin"), index));
            }
            // anyMatch stops at the first point row with no point type, so one incomplete row
            // rejects the whole rule.
            boolean isExistsPointType = points.stream().anyMatch(s -> null == s.get("pointtypeid"));
            if (isExistsPointType) {
                // 如果没有积分类型则提醒
                throw new KDBizException(String.format(ResManager.loadKDString("优惠规则%s" + "occ-ocdpm-opplugin_1",
                        "FqtyPointValidator_2", "occ-ocdpm-opplugin"), index));
            }
            // Only an exact zero is rejected; this runs after every row is known to have a point
            // type.
            boolean isExistsPoint = points.stream().anyMatch(s -> s.getInt("pointqty") == 0);
            if (isExistsPoint) {
                // 如果没有赠送数量则提醒
                throw new KDBizException(String.format(ResManager.loadKDString("优惠规则%s" + "occ-ocdpm-opplugin_1",
                        "FqtyPointValidator_2", "occ-ocdpm-opplugin"), index));
            }
            // The index is advanced only after all checks for this rule pass, so it always matches
            // the rule being checked.
            index++;
        }
    }

    @Override
    public void checkFormView(DynamicObject promote) {

    }
}
