// Stand-in for the missing host type com.luciad.imaging.ALcdMultilevelImageMosaic, written from this project's callers.
// plain stand-in: keeps state, no rendering.
package com.luciad.imaging;

/**
 * This stub declares no members, unlike the real class.
 */
public abstract class ALcdMultilevelImageMosaic {
}
