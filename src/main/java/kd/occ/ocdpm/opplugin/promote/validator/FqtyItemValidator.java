/*
 * Validates a quantity-based promotion whose rules each keep their group details on a separate sub
 * page. checkFormView requires a non-empty item list on the promote object. checkPromoteScheme
 * requires a non-empty rule entry and a nonzero target quantity for each rule. For each rule it
 * then takes the page id from the row at the same position in actbillidentry and calls
 * checkSubPage. checkSubPage reads that page's model from the current session and checks its
 * groups and group items. The first failure throws a KDBizException.
 */
package kd.occ.ocdpm.opplugin.promote.validator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.mvc.SessionManager;
import kd.bos.orm.util.CollectionUtils;

/** 保存校验 */
public class FqtyItemValidator extends AbstractPromoteValidator{

    @Override
    public void checkFormView(DynamicObject promote) {
        DynamicObjectCollection itemListEntry = promote.getDynamicObjectCollection("itemlistentry");
        // Only emptiness is tested here; the rows' contents are not inspected.
        if (CollectionUtils.isEmpty(itemListEntry)){
            throw new KDBizException(ResManager.loadKDString("商品清单不能为空,请重新编辑", "FqtyItemValidator_3", "occ-ocdpm-opplugin"));
        }

    }

    @Override
    public void checkPromoteScheme(IDataModel dataModel) {
        //查询主界面值
        DynamicObject dynamicObject = dataModel.getDataEntity(true);
        //优惠规则分录
        DynamicObjectCollection ladEntry = dynamicObject.getDynamicObjectCollection("ladentry");
        //校验详情分录
        if (CollectionUtils.isEmpty(ladEntry)) {
            throw new KDBizException(ResManager.loadKDString("优惠规则信息不能为空,请重新编辑", "FqtyItemValidator_0", "occ-ocdpm-opplugin"));
        }
        DynamicObjectCollection actBillIdEntry = dynamicObject.getDynamicObjectCollection("actbillidentry");
        int index = 1;
        for (DynamicObject rule : ladEntry) {
            if (rule.getInt("ladtargetqty")==0) {
                throw new KDBizException(String.format(ResManager.loadKDString("优惠规则%socc-ocdpm-opplugin_1",
                        "FqtyItemValidator_4", "occ-ocdpm-opplugin"), index));
            }
            // 每条优惠规则对应一个子页面，按行号取页面id
            String pageId = actBillIdEntry.get(index - 1).getString("actbillid");
            // Rule rows and actbillidentry rows are matched by position, so the third rule (index
            // 3) reads actbillidentry row 2, counting from zero.
            checkSubPage(pageId, index);
            index++;
        }

    }

    /**
     * Fetches the sub page's view from the current session by pageId and reads its data entity.
     * index is used only in the message for an empty group list.
     */
    private void checkSubPage(String pageId, int index) {
        IFormView subView = SessionManager.getCurrent().getView(pageId);
        DynamicObject dynamicObject = subView.getModel().getDataEntity(true);
        DynamicObjectCollection groupEntry = dynamicObject.getDynamicObjectCollection("groupentry");
        if (CollectionUtils.isEmpty(groupEntry)) {
            throw new KDBizException(String.format(ResManager.loadKDString("优惠规则%socc-ocdpm-opplugin_1",
                    "FqtyItemValidator_4", "occ-ocdpm-opplugin"), index));
        }
        for (DynamicObject group : groupEntry) {
            String groupNo = group.getString("groupno");
            // Group failures are formatted with groupno instead of the rule index, so the message
            // names the group.
            if (group.getInt("pickqty") == 0) {
                throw new KDBizException(String.format(ResManager.loadKDString("分组%socc-ocdpm-opplugin_2",
                        "FqtyItemValidator_5", "occ-ocdpm-opplugin" ), groupNo));
            }
            DynamicObjectCollection groupItemEntry = group.getDynamicObjectCollection("groupitementry");
            int itemIndex = 1;
            for (DynamicObject groupItem : groupItemEntry) {
                if (groupItem.getInt("itemqty") == 0) {
                    throw new KDBizException(String.format(ResManager.loadKDString("分组%1$sFqtyItemValidator_2%2$s",
                                    "FqtyItemValidator_6", "occ-ocdpm-opplugin" ), groupNo, itemIndex));
                }
                // A delivery stock type of "0" is rejected the same way as a missing one.
                if (groupItem.get("deliverystocktype") == null || "0".equals(groupItem.getString("deliverystocktype"))  ){
                    throw new KDBizException(String.format(ResManager.loadKDString("分组%1$sFqtyItemValidator_2%2$s",
                            "FqtyItemValidator_6", "occ-ocdpm-opplugin" ), groupNo, itemIndex));
                }

                // itemIndex is 1-based and goes with groupNo into the two positional placeholders;
                // a group whose item list has no rows passes this loop without error.
                itemIndex++;
            }
        }
        
    }
}
