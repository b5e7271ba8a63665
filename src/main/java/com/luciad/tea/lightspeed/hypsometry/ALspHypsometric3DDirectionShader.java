package com.luciad.tea.lightspeed.hypsometry;

/**
 * Base class for hypsometric shaders that use a three-dimensional direction.
 */
public abstract class ALspHypsometric3DDirectionShader extends ALspHypsometricShader {

  /**
   * Kept exactly as given to the constructor; the hill-shading builder passes an already
   * normalized vector.
   */
  private final double referenceDirectionX;
  private final double referenceDirectionY;
  private final double referenceDirectionZ;

  ALspHypsometric3DDirectionShader(double aReferenceDirectionX,
                                   double aReferenceDirectionY,
                                   double aReferenceDirectionZ) {
    referenceDirectionX = aReferenceDirectionX;
    referenceDirectionY = aReferenceDirectionY;
    referenceDirectionZ = aReferenceDirectionZ;
  }

  /**
   * Creates a builder of which properties are intialized based on this shader.
   *
   * @return a new builder, containing the properties of this shader
   */
  @Override
  public abstract Builder<?> asBuilder();

  /**
   * Returns the X-component of the reference direction.
   *
   * @return the X-component of the reference direction
   */
  public double getReferenceDirectionX() {
    return referenceDirectionX;
  }

  /**
   * Returns the Y-component of the reference direction.
   *
   * @return the Y-component of the reference direction
   */
  public double getReferenceDirectionY() {
    return referenceDirectionY;
  }

  /**
   * Returns the Z-component of the reference direction.
   *
   * @return the Z-component of the reference direction
   */
  public double getReferenceDirectionZ() {
    return referenceDirectionZ;
  }

  /**
   * Builder for a hypsometric shader with a three-dimensional direction.
   *
   * @see TLspHypsometricHillShadingShader
   */
  public static abstract class Builder<B extends Builder<B>> extends ALspHypsometricShader.Builder<B> {

    /**
     * Start at 0 here; the documented default (-1, 1, 1) is set by the concrete builder's
     * constructor.
     */
    private double referenceDirectionX;
    private double referenceDirectionY;
    private double referenceDirectionZ;

    Builder() {
    }


    /**
     * Sets the reference direction.
     * <p>
     * The default value for {@code aReferenceDirectionX} is {@code -1}, 1 for {@code aReferenceDirectionY},
     * and 1 for {@code aReferenceDirectionZ}.
     * </p>
     *
     * @param aX the X-component of the reference direction
     * @param aY the Y-component of the reference direction
     * @param aZ the Z-component of the reference direction
     * @return this builder
     */
    public B referenceDirection(double aX, double aY, double aZ) {
      referenceDirectionX = aX;
      referenceDirectionY = aY;
      referenceDirectionZ = aZ;
      // Unchecked cast; relies on concrete builders instantiating B as their own type.
      return (B) this;
    }

    /**
     * Returns the configured X-component of the reference direction.
     *
     * @return the configured X-component of the reference direction
     */
    double getReferenceDirectionX() {
      return referenceDirectionX;
    }

    /**
     * Returns the configured Y-component of the reference direction.
     *
     * @return the configured Y-component of the reference direction
     */
    double getReferenceDirectionY() {
      return referenceDirectionY;
    }

    /**
     * Returns the configured Z-component of the reference direction.
     *
     * @return the configured Z-component of the reference direction
     */
    double getReferenceDirectionZ() {
      return referenceDirectionZ;
    }

    /**
     * Copies only from 3D direction shaders; any other shader leaves the builder unchanged, so the
     * default direction remains.
     */
    @Override
    public B all(ALspHypsometricShader aShader) {
      if (aShader instanceof ALspHypsometric3DDirectionShader) {
        referenceDirection(((ALspHypsometric3DDirectionShader) aShader).getReferenceDirectionX(), ((ALspHypsometric3DDirectionShader) aShader).getReferenceDirectionY(), ((ALspHypsometric3DDirectionShader) aShader).getReferenceDirectionZ());
      }
      return (B) this;
    }

    /**
     * Builds a hypsometric shader based on the configured properties.
     *
     * @return a new hypsometric shader
     */
    @Override
    public abstract ALspHypsometric3DDirectionShader build();
  }
}
