/*
 * Checks each promotion bill before the save transaction. It picks a validator by the bill's
 * promotescheme value and calls it twice: once on the bill, then on the data model of the scheme
 * page that the bill's schemepageid names in the current session. The static map is filled once,
 * when the class loads, so every plug-in instance and every bill shares the same validator
 * objects. Bills whose scheme has no entry go through unchecked. Any exception a validator throws
 * ends the loop, so the remaining bills are not checked.
 */
package kd.occ.ocdpm.opplugin.promote;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.form.IFormView;
import kd.bos.mvc.SessionManager;
import kd.occ.ocdpm.opplugin.promote.validator.AbstractPromoteValidator;
import kd.occ.ocdpm.opplugin.promote.validator.AutoBindValidator;
import kd.occ.ocdpm.opplugin.promote.validator.BindPriceValidator;
import kd.occ.ocdpm.opplugin.promote.validator.FamtTicketValidator;
import kd.occ.ocdpm.opplugin.promote.validator.FamtitemValidator;
import kd.occ.ocdpm.opplugin.promote.validator.FamtpointValidator;
import kd.occ.ocdpm.opplugin.promote.validator.FqtyItemValidator;
import kd.occ.ocdpm.opplugin.promote.validator.FqtyPointValidator;
import kd.occ.ocdpm.opplugin.promote.validator.FullAmtValidator;
import kd.occ.ocdpm.opplugin.promote.validator.FullCountValidator;
import kd.occ.ocdpm.opplugin.promote.validator.FullPointValidator;
import kd.occ.ocdpm.opplugin.promote.validator.FullTicketValidator;
import kd.occ.ocdpm.opplugin.promote.validator.LadAmtValidator;
import kd.occ.ocdpm.opplugin.promote.validator.LadCountValidator;
import kd.occ.ocdpm.opplugin.promote.validator.PointDiscoValidator;

/**
 * 促销保存操作插件：按促销方案取校验器，校验促销单据及方案子页面
 */
public class PromoteSaveOp extends AbstractOperationServicePlugIn {

    /** 促销方案 -> 校验器 */
    private static final Map<String, AbstractPromoteValidator> VALIDATORS = new HashMap<>(16);

    static {
        // Keys must match promotescheme values exactly, because lookup is a plain map get; a
        // scheme left out here is skipped without any message.
        VALIDATORS.put("autobind", new AutoBindValidator());
        VALIDATORS.put("bindprice", new BindPriceValidator());
        VALIDATORS.put("famtticket", new FamtTicketValidator());
        VALIDATORS.put("famtitem", new FamtitemValidator());
        VALIDATORS.put("famtpoint", new FamtpointValidator());
        VALIDATORS.put("fqtyitem", new FqtyItemValidator());
        VALIDATORS.put("fqtypoint", new FqtyPointValidator());
        VALIDATORS.put("fullamt", new FullAmtValidator());
        VALIDATORS.put("fullcount", new FullCountValidator());
        VALIDATORS.put("fullpoint", new FullPointValidator());
        VALIDATORS.put("fullticket", new FullTicketValidator());
        VALIDATORS.put("ladamt", new LadAmtValidator());
        VALIDATORS.put("ladcount", new LadCountValidator());
        VALIDATORS.put("pointdisco", new PointDiscoValidator());
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        for (DynamicObject promote : e.getDataEntities()) {
            AbstractPromoteValidator validator = VALIDATORS.get(promote.getString("promotescheme"));
            // 没有校验器的促销方案无需校验
            if (validator == null) {
                continue;
            }
            // 方案子页面按页面id从当前会话取得
            IFormView schemeView = SessionManager.getCurrent().getView(promote.getString("schemepageid"));
            // If checkFormView throws, checkPromoteScheme is never reached, so each bill shows
            // only its first failure, and a bill error wins over a page error.
            validator.checkFormView(promote);
            validator.checkPromoteScheme(schemeView.getModel());
        }
    }
}
