package com.luciad.tea;

import com.luciad.format.raster.ILcdRaster;
import com.luciad.shape.ILcdPoint;

/**
 * A line of sight coverage describes, for a given radar antenna, the parts of the landscape
 * which are "seen" by the radar antenna.
 */
public interface ILcdLineOfSightCoverage extends ILcdRaster {

  /**
   * <code>LOS_INVISIBLE_VALUE</code> is the value which is being used in a visibility grid when the
   * line-of-sight on that point is interrupted.
   */
  public static final int LOS_INVISIBLE_VALUE = -32767;


  /**
   * <code>LOS_UNKNOWN_VALUE</code> is the value which is being used in the case when the visibility could not
   * be calculated.
   */
  public static final int LOS_UNKNOWN_VALUE = -32766;

  /**
   * Returns the center of this line-of-sight coverage.
   *
   * @return the <code>ILcdPoint</code> instance with the position of the center of this line-of-sight coverage.
   */
  public ILcdPoint getCenter();


  /**
   * Returns the height of the antenna above the ground.
   *
   * @return the height of the antenna above the ground
   */
  public double getHeightAboveGround();


  /**
   * Returns the starting angle of this coverage.
   *
   * @return the starting angle.
   */
  public double getStartAngle();


  /**
   * Returns the arc angle of this coverage that was calculated.
   *
   * @return the arc angle of this coverage that was calculated.
   */
  public double getArcAngle();


  /**
   * Returns the angle step size.
   *
   * @return the angle step size.
   */
  public double getAngleStepsize();


  /**
   * Returns the maximum radius of this coverage that was calculated.
   *
   * @return the maximum radius of this coverage that was calculated.
   */
  public double getMaxRadius();


  /**
   * Returns the minimum vertical angle for which the LOS was calculated.
   *
   * @return the minimum vertical angle for which the LOS was calculated.
   */
  public double getMinVerticalAngle();


  /**
   * Returns the maximum vertical angle for which the LOS was calculated.
   *
   * @return the maximum vertical angle for which the LOS was calculated.
   */
  public double getMaxVerticalAngle();
}
