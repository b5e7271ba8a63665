package com.luciad.tea;

/**
 * <p/>
 * The enum type which contains the possible output of the <code>ILcdP2PPropagationFunction</code>s.
 * <p/>
 * The <code>FROM</code> point
 * will be marked visible at <code>TO</code> point if the returned status is <code>TLcdVisibilityStatus.VISIBLE</code>.
 * <br>
 * The <code>FROM</code> point will be marked invisible at <code>TO</code> point if the returned status is <code>
 * TLcdVisibilityStatus.INVISIBLE</code>.
 * <br>
 * Otherwise the <code>FROM</code> point will be marked uncertain at <code>TO</code> point.
 */
public final class TLcdVisibilityStatus {

  /**
   * Indicates that the points are visible to each other.
   */
  public static final TLcdVisibilityStatus VISIBLE = new TLcdVisibilityStatus( "VISIBLE" );

  /**
   * Indicates that the points are invisible to each other.
   */
  public static final TLcdVisibilityStatus INVISIBLE = new TLcdVisibilityStatus( "INVISIBLE" );

  /**
   * Indicates that the visibility between the points is uncertain.
   */
  public static final TLcdVisibilityStatus UNCERTAIN = new TLcdVisibilityStatus( "UNCERTAIN" );

  /**
   * Only the three constants exist because the constructor is private, so identity comparison and
   * equals give the same result.
   */
  private final String representation;

  private TLcdVisibilityStatus(String aStringRepresentation) {
    this.representation = aStringRepresentation;
  }

  @Override
  public String toString() {
    // This is the constant's name, such as "VISIBLE", useful in log output.
    return representation;
  }
}
