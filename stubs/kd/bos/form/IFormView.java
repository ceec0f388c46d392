// Stand-in for the host platform's page view (the host can't be had here).
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;

public interface IFormView {

    IDataModel getModel();
}
