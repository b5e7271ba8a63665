/*
 * Wraps the OpenGL alpha test as a GL state that a renderer pushes before drawing and pops after.
 * setUp saves the current alpha-test enable flag, function and reference value, then enables the
 * test against a 0.99 threshold. cleanUp puts the saved values back. The transparent flag picks
 * which side of the threshold passes, so a transparent pass and an opaque pass split the fragments
 * between them. While draping is set, neither call touches GL state, so setUp and cleanUp must see
 * the same draping value.
 */
package com.luciad.tea.lightspeed.los.view;

import com.luciad.view.lightspeed.util.opengl.glstate.ILspGLState;
import com.luciad.view.opengl.binding.ILcdGL;
import com.luciad.view.opengl.binding.ILcdGLDrawable;

class AlphaTestState implements ILspGLState {
  /**
   * A fragment with alpha exactly 0.99 passes in both passes, because the transparent test is
   * LEQUAL and the opaque test is GEQUAL.
   */
  private static final float ALPHA_THRESHOLD = 0.99f;

  private boolean transparent;
  private boolean draping;
  /**
   * One-element arrays because glGetIntegerv and glGetFloatv write into arrays; they hold the
   * values read in setUp until cleanUp uses them.
   */
  private int[] savedAlphaFunc = new int[1];
  private float[] savedAlphaRef = new float[1];
  private boolean alphaTestWasEnabled;

  public AlphaTestState( boolean aTransparent ) {
    transparent = aTransparent;
  }

  public boolean isTransparent() {
    return transparent;
  }

  public void setTransparent( boolean aTransparent ) {
    transparent = aTransparent;
  }

  public boolean isDraping() {
    return draping;
  }

  public void setDraping( boolean aDraping ) {
    draping = aDraping;
  }

  public void setUp( ILcdGLDrawable aGLDrawable ) {
    ILcdGL gl = aGLDrawable.getGL();

    // When drawing with draping, don't use alpha test at all.
    if ( !draping ) {
      alphaTestWasEnabled = gl.glIsEnabled( ILcdGL.GL_ALPHA_TEST );
      gl.glGetIntegerv( ILcdGL.GL_ALPHA_TEST_FUNC, savedAlphaFunc );
      gl.glGetFloatv( ILcdGL.GL_ALPHA_TEST_REF, savedAlphaRef );
      gl.glEnable( ILcdGL.GL_ALPHA_TEST );
      // The transparent pass keeps only the fragments below the threshold, the opaque pass the rest.
      if ( transparent ) {
        gl.glAlphaFunc( ILcdGL.GL_LEQUAL, ALPHA_THRESHOLD );
      }
      else {
        gl.glAlphaFunc( ILcdGL.GL_GEQUAL, ALPHA_THRESHOLD );
      }
    }
  }

  public void cleanUp( ILcdGLDrawable aGLDrawable ) {
    ILcdGL gl = aGLDrawable.getGL();

    // When drawing with draping, don't use alpha test at all.
    if ( !draping ) {
      // Restores the saved function and reference, and disables the test only if it was off when
      // setUp ran.
      gl.glAlphaFunc( savedAlphaFunc[0], savedAlphaRef[0] );
      if ( !alphaTestWasEnabled ) {
        gl.glDisable( ILcdGL.GL_ALPHA_TEST );
      }
    }
  }

  /**
   * Equality and the hash look only at the transparent flag; draping is not compared.
   */
  @Override
  public boolean equals( Object o ) {
    if ( this == o ) {
      return true;
    }
    if ( o == null || getClass() != o.getClass() ) {
      return false;
    }

    AlphaTestState that = ( AlphaTestState ) o;

    if ( transparent != that.transparent ) {
      return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    return transparent ? 1 : 0;
  }

}
