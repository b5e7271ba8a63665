/*
 * Swing action labelled "Update Vertical View" that asks its terrain profile model to rebuild the
 * profile from the current selection. The model must be set before the action fires.
 */
package com.luciad.tea;

import com.luciad.gui.ALcdAction;
import com.luciad.gui.TLcdGUIIcon;
import com.luciad.util.logging.ILcdLogger;
import com.luciad.util.logging.TLcdLoggerFactory;

import java.awt.event.ActionEvent;

public class TLcdUpdateTerrainModelAction extends ALcdAction{

  private static ILcdLogger sLogger = TLcdLoggerFactory.getLogger(TLcdUpdateTerrainModelAction.class.getName());
  private TLcdVVTerrainProfileModel terrainProfileModel = null;

  public TLcdUpdateTerrainModelAction() {
    setName("Update Vertical View");
    setIcon(new TLcdGUIIcon((short) 32));
  }

  public void setTerrainProfileModel(TLcdVVTerrainProfileModel aModel) {
    terrainProfileModel = aModel;
  }

  /**
   * Returns the {@link TLcdVVTerrainProfileModel model} associated with this action.
   * @return The {@link TLcdVVTerrainProfileModel model} associated with this action.
   */
  public TLcdVVTerrainProfileModel getTerrainProfileModel() {
    return terrainProfileModel;
  }

  public void actionPerformed(ActionEvent e) {
    // If no model is set, the action logs an error and does nothing instead of failing.
    if (terrainProfileModel == null) {
      sLogger.error("actionPerformed, Model is null");
      return;
    }
    terrainProfileModel.updateTerrainProfileModel();
  }
}
