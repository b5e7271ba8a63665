// Stand-in for the missing host type com.luciad.gui.ILcdIcon, written from this project's callers.
package com.luciad.gui;

/**
 * Declares no methods, unlike LuciadLightspeed's ILcdIcon, which has paintIcon, getIconWidth and
 * getIconHeight.
 */
public interface ILcdIcon {
}
