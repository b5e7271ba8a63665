/*
 * Descriptor marking a model as hypsometry data, which HypsometricLayer accepts as elevation.
 */
package com.luciad.tea.lightspeed.hypsometry;

import com.luciad.model.TLcdModelDescriptor;

class HypsometricModelDescriptor extends TLcdModelDescriptor {

  public HypsometricModelDescriptor() {
    super("View", "Hypsometry", "View");
  }

}
