// Stand-in for the host platform's page model (the host can't be had here).
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;

public interface IDataModel {

    DynamicObject getDataEntity(boolean includeEntry);
}
