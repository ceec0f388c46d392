/*
 * Registers one PromotePolicySaveValidator for the operation and leaves every check and message to
 * it; the plug-in itself changes no data.
 */
package kd.occ.ocdpm.opplugin.promotepolicy;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.AddValidatorsEventArgs;
import kd.occ.ocdpm.opplugin.promotepolicy.validator.PromotePolicySaveValidator;

/**
 * 促销政策保存、提交、审核操作插件
 */
public class PromotePolicySaveOp extends AbstractOperationServicePlugIn {

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new PromotePolicySaveValidator());
    }
}
