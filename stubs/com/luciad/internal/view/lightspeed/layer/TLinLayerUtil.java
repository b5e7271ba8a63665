// Stand-in for the missing host type com.luciad.internal.view.lightspeed.layer.TLinLayerUtil, written from this project's callers.
// the default layer label is the type name of the model's descriptor
package com.luciad.internal.view.lightspeed.layer;

import com.luciad.model.ILcdModel;

public class TLinLayerUtil {
  private TLinLayerUtil() {
  }

  public static String getDefaultLabel(ILcdModel aModel) {
    if (aModel == null || aModel.getModelDescriptor() == null) {
      return "";
    }
    return aModel.getModelDescriptor().getTypeName();
  }
}
