package com.luciad.tea.lightspeed.hypsometry;

import com.luciad.view.lightspeed.TLspContext;
import com.luciad.view.lightspeed.util.opengl.glsl.TLspShader;
import com.luciad.view.lightspeed.util.opengl.glsl.TLspShaderProgram;
import com.luciad.view.opengl.binding.ILcdGL;
import com.luciad.view.opengl.binding.ILcdGLDrawable;

import java.io.IOException;

/**
 * Abstract base class for Hypsometry shaders
 */
public abstract class ALspHypsometricShader {

  private static final String vertexShaderPath =
      "com/luciad/tea/lightspeed/hypsometry/HypsometryCommon.vp";
  private static final String fragmentShaderPath =
      "com/luciad/tea/lightspeed/hypsometry/HypsometryCommon.fp";

  ALspHypsometricShader() {
  }

  /**
   * Fragment stages are added in a fixed order: shared raster filter code, common hypsometry code,
   * then the subclass shader, linked into one program. Each call creates and links a new program.
   */
  TLspShaderProgram createShaderProgram(ILcdGLDrawable aDrawable) {
    //Create shader program
    ILcdGL gl = aDrawable.getGL();
    try {
      TLspShaderProgram program = new TLspShaderProgram();

      //Vertex shader
      program.add(TLspShader.createVertexShader(gl, vertexShaderPath));
      //RasterFilter fp code, shared by all raster shaders
      program.add(TLspShader.createFragmentShader(gl, "com/luciad/view/lightspeed/painter/raster/RasterFilterCommon.fp"));
      //Common hypsometry fp code
      program.add(TLspShader.createFragmentShader(gl, fragmentShaderPath));
      //Fragment shader
      program.add(TLspShader.createFragmentShader(gl, getShaderPath()));
      program.attachShaders(gl);
      program.link(gl);

      return program;
    } catch (IOException e) {
      // Load failures are rethrown unchecked with the subclass shader path, even when a shared
      // file failed.
      throw new RuntimeException("Exception loading shader " + getShaderPath(), e);
    }
  }

  /**
   * Creates a builder of which properties are intialized based on this shader.
   *
   * @return a new builder, containing the properties of this shader
   */
  public abstract ALspHypsometricShader.Builder<?> asBuilder();

  /**
   * Returns the path to the shader file.
   *
   * @return the path to the shader file
   */
  abstract String getShaderPath();

  /**
   * Returns the minimum possible input value.
   *
   * @return the minimum possible input value
   */
  public abstract double getMinValue();

  /**
   * Returns the maximum possible input value.
   *
   * @return the maximum possible input value
   */
  public abstract double getMaxValue();

  /**
   * Subclasses that override must call this first so the value range uniforms are always set.
   */
  void applyUniforms(ILcdGLDrawable aGLDrawable, TLspShaderProgram aShaderProgram, TLspContext aContext) {
    ILcdGL gl = aGLDrawable.getGL();
    aShaderProgram.setUniformData(gl, "min_value", (float) getMinValue());
    aShaderProgram.setUniformData(gl, "max_value", (float) getMaxValue());
  }

  /**
   * No-op by default; only shaders that bind extra GL state override it.
   */
  void unbind(ILcdGLDrawable aGLDrawable, TLspContext aContext) {
  }

  public static abstract class Builder<B extends Builder<B>> {

    Builder() {
    }

    /**
     * Copies all configured properties from the provided hypsometric shader.
     *
     * @param aShader hypsometric shader
     * @return this builder
     */
    public abstract B all(ALspHypsometricShader aShader);

    /**
     * Builds a hypsometric shader based on the configured properties.
     *
     * @return a new hypsometric shader
     */
    public abstract ALspHypsometricShader build();
  }
}
