// Stand-in for the missing host type com.luciad.earth.model.ILcdEarthModelDescriptor, written from this project's callers.
// Marks the descriptor of a model that holds earth tilesets.
package com.luciad.earth.model;

import com.luciad.model.ILcdModelDescriptor;

public interface ILcdEarthModelDescriptor extends ILcdModelDescriptor {
}
