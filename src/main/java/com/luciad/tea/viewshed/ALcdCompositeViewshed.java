package com.luciad.tea.viewshed;

/**
 * Abstract base implementation for viewsheds divided over a list of sub-viewsheds.
 * A composition policy determines how the visibilities of the sub-viewsheds are combined
 * into the result visibility for a query point.
 */
public abstract class ALcdCompositeViewshed implements ILcdViewshed {

  // The composition policy used to combine the sub-viewshed visibilities
  private ILcdVisibilityComposite composite;

  /**
   * Creates a new instance
   */
  public ALcdCompositeViewshed() {
    // Product composition is the default, so a composite works before setComposite is ever called.
    composite = new TLcdProductVisibilityComposite();
  }

  /**
   * Sets the composition policy that should be used.
   * By default, the product visibility composite is used.
   *
   * @param aComposite the wanted composition policy. Cannot be <code>null</code>.
   *
   * @throws IllegalArgumentException if <code>aComposite == null</code>.
   */
  public void setComposite( ILcdVisibilityComposite aComposite ) {
    // Rejecting null here keeps getComposite non-null, which the composing loops call without
    // checking.
    if ( aComposite == null ) {
      throw new IllegalArgumentException( "aComposite should not be null" );
    }
    this.composite = aComposite;
  }

  /**
   * Returns the composition policy this viewshed uses.
   *
   * @return the composition policy this viewshed uses.
   */
  public ILcdVisibilityComposite getComposite() {
    return composite;
  }
}
