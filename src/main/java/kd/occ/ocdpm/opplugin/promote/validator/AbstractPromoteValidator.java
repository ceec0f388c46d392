package kd.occ.ocdpm.opplugin.promote.validator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;

/**
 * 促销方案保存校验：校验不通过时抛出 KDBizException
 */
public abstract class AbstractPromoteValidator {

    /** 校验促销单据本身的数据 */
    public abstract void checkFormView(DynamicObject promote);

    /** 校验促销方案子页面的数据 */
    public abstract void checkPromoteScheme(IDataModel dataModel);
}
