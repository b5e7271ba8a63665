// Stand-in for the missing host type com.luciad.imaging.operator.ALcdImageOperatorChain, written from this project's callers.
// plain stand-in: keeps state, no rendering.
package com.luciad.imaging.operator;

/**
 * This stub declares no members, unlike the real class, whose apply method runs the chain on an
 * image.
 */
public abstract class ALcdImageOperatorChain {
}
