package com.luciad.tea.lightspeed.hypsometry;

/**
 * Base class for hypsometric shaders that use a two-dimensional direction.
 */
public abstract class ALspHypsometric2DDirectionShader extends ALspHypsometricShader {

  /**
   * Stored exactly as given to the constructor; subclasses decide whether to normalize.
   */
  private final double referenceDirectionX;
  private final double referenceDirectionY;

  ALspHypsometric2DDirectionShader(double aReferenceDirectionX,
                                   double aReferenceDirectionY) {
    referenceDirectionX = aReferenceDirectionX;
    referenceDirectionY = aReferenceDirectionY;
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
   * Builder for a hypsometric shader with a two-dimensional direction.
   *
   * @see TLspHypsometricOrientationAngleShader
   */
  public static abstract class Builder<B extends Builder<B>> extends ALspHypsometricShader.Builder<B> {

    /**
     * Both start at 0 unless a subclass constructor sets a default; the documented default (0, 1)
     * comes from the subclass builder.
     */
    private double referenceDirectionX;
    private double referenceDirectionY;

    Builder() {
    }

    /**
     * Sets the reference direction.
     * <p>
     * The default value for {@code aReferenceDirectionX} is {@code 0} and 1 for {@code aReferenceDirectionY}.
     * </p>
     *
     * @param aX the X-component of the reference direction
     * @param aY the Y-component of the reference direction
     * @return this builder
     */
    public B referenceDirection(double aX, double aY) {
      referenceDirectionX = aX;
      referenceDirectionY = aY;
      // Unchecked cast; valid as long as every concrete builder declares itself as B.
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
     * Copies the direction only from 2D direction shaders; any other shader type leaves this
     * builder unchanged.
     */
    @Override
    public B all(ALspHypsometricShader aShader) {
      if (aShader instanceof ALspHypsometric2DDirectionShader) {
        referenceDirection(((ALspHypsometric2DDirectionShader) aShader).getReferenceDirectionX(), ((ALspHypsometric2DDirectionShader) aShader).getReferenceDirectionY());
      }
      return (B) this;
    }

    /**
     * Builds a hypsometric shader based on the configured properties.
     *
     * @return a new hypsometric shader
     */
    @Override
    public abstract ALspHypsometric2DDirectionShader build();
  }
}
