/*
 * Paints a profile view panel into an image and checks its pixels, axis labels, mouse marks and
 * property events. The profiles come either from the generator run over a hill fixture or are
 * built by hand for a ridge. All helpers share one layout: the panel is sized 445 by 240, and
 * pixelX maps a profile index to the column where the panel draws it. press uses that column to
 * click a point, and visible uses it to sample the fill under a point. The ridge test compares the
 * painted visibility with an independent line-of-sight computation done in seen.
 */
package com.luciad.tea;

import com.luciad.reference.TLcdGeodeticReference;
import com.luciad.shape.ILcdPoint;
import com.luciad.shape.shape2D.TLcdLonLatPoint;
import com.luciad.shape.shape3D.TLcdXYZPoint;
import com.luciad.util.ILcdFormatter;
import org.junit.Test;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class TLcdProfileViewJPanelTest {

  // 445 x 240 pixels with the default margins: the profile spans x 45 to 400 and y 20 to 220.
  private static final int WIDTH = 445, HEIGHT = 240, LEFT = 45, BOTTOM = 220;
  private static final TLcdGeodeticReference GEO = new TLcdGeodeticReference();

  /** The profile of the terrain from (0.2, 0.5) to (0.8, 0.5), every 2 km (35 points). */
  private static ILcdPoint[] profile(TLcdDensityBasedRasterElevationProvider aProvider) {
    TLcdProfileGenerator generator = new TLcdProfileGenerator(aProvider);
    generator.setSegmentReference(GEO);
    List<ILcdPoint> points = new ArrayList<>();
    generator.generateTerrainProfile(new TLcdLonLatPoint(0.2, 0.5), new TLcdLonLatPoint(0.8, 0.5), 2000, TLcdProfileGeneratorTest.collect(points));
    return points.toArray(new ILcdPoint[0]);
  }

  /** The hill on a plain at 100 m, so that the visible plain is filled too. */
  private static ILcdPoint[] raisedHillProfile() {
    return profile(TerrainFixture.provider(TerrainFixture.raster((lon, lat) -> 100 + TerrainFixture.hillHeight(lon, lat))));
  }

  private static int top(ILcdPoint[] aProfile) {
    int top = 0;
    for (int i = 0; i < aProfile.length; i++) {
      // Strict greater-than keeps the first of equal heights, so a flat top returns its lowest
      // index.
      top = aProfile[i].getZ() > aProfile[top].getZ() ? i : top;
    }
    return top;
  }

  private static TLcdProfileViewJPanel panel(ILcdPoint[] aProfile, int aStartIndex, int aEndIndex) {
    TLcdProfileViewJPanel panel = new TLcdProfileViewJPanel();
    panel.setSize(WIDTH, HEIGHT);
    panel.setProfileReference(GEO);
    panel.displayProfile(aProfile, aStartIndex, aEndIndex, null);
    return panel;
  }

  private static int pixelX(TLcdProfileViewJPanel aPanel, double aIndex) {
    // WIDTH - 90 is the 355-pixel span between the margins, and the index counts from the start
    // index. For 35 points (span 34), index 10.5 lands at 45 + 10.5 * 355 / 34 = 154.6, which is
    // truncated to 154.
    return (int) (LEFT + aIndex * (WIDTH - 90) / (aPanel.getEndIndex() - aPanel.getStartIndex()));
  }

  private static void press(TLcdProfileViewJPanel aPanel, int aX, int aButton) {
    int mask = InputEvent.getMaskForButton(aButton);
    // The press lands at y 100 inside the plot area and carries the modifier mask of the pressed
    // button, as a real press would.
    aPanel.dispatchEvent(new MouseEvent(aPanel, MouseEvent.MOUSE_PRESSED, 0, mask, aX, 100, 1, false, aButton));
  }

  private static BufferedImage paint(TLcdProfileViewJPanel aPanel) {
    BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = image.createGraphics();
    aPanel.paint(g);
    g.dispose();
    return image;
  }

  /** Whether the terrain below profile point aIndex is filled as visible. */
  private static boolean visible(TLcdProfileViewJPanel aPanel, BufferedImage aImage, int aIndex) {
    // Samples 2 pixels right of the point's column, which lies between point aIndex and the next
    // one, and 10 pixels above the baseline.
    return aImage.getRGB(pixelX(aPanel, aIndex) + 2, BOTTOM - 10) == Color.red.getRGB();
  }

  /** A 1500 m ridge along longitude 0.5 between two plains at 200 m, in 109 points from 0.2 to 0.8. */
  private static ILcdPoint[] ridgeProfile() {
    ILcdPoint[] profile = new ILcdPoint[109];
    for (int i = 0; i < profile.length; i++) {
      double lon = 0.2 + 0.6 * i / 108;
      profile[i] = new TLcdXYZPoint(lon, 0.5, 200 + 1300 * Math.max(0, 1 - Math.abs(lon - 0.5) / 0.15));
    }
    return profile;
  }

  /**
   * Whether profile point aTarget is seen from 1.5 m above the ground at profile position aEye,
   * worked out by hand over a sphere (k = 1); null where it is too close to call.
   */
  private static Boolean seen(ILcdPoint[] aProfile, double aEye, int aTarget) {
    // The eye may sit between two samples, so its longitude and height are interpolated linearly.
    // For example, aEye 40.158 takes 84.2% of point 40 and 15.8% of point 41, and then 1.5 m is
    // added.
    int index = (int) aEye;
    double fraction = aEye - index;
    double eye_lon = (1 - fraction) * aProfile[index].getX() + fraction * aProfile[index + 1].getX();
    double eye_z = (1 - fraction) * aProfile[index].getZ() + fraction * aProfile[index + 1].getZ() + 1.5;
    double[] slopes = new double[aProfile.length];
    for (int i = 0; i < aProfile.length; i++) {
      // Ground distance along the parallel at latitude 0.5 on a 6371 km sphere. At the eye's own
      // sample d is 0 and the slope is not finite, but the horizon loop never reads that index.
      double d = Math.abs(aProfile[i].getX() - eye_lon) * Math.PI / 180 * Math.cos(Math.toRadians(0.5)) * 6371000;
      // Lowering each point by d^2 / 2R applies the curvature drop (about 7.85 m at 10 km) before
      // the slope from the eye is taken.
      slopes[i] = (aProfile[i].getZ() - d * d / (2 * 6371000) - eye_z) / d;
    }
    double horizon = Double.NEGATIVE_INFINITY;
    for (int i = 0; i < aProfile.length; i++) {
      // Only points strictly between the eye and the target, on the target's side, can block it.
      // Starting the horizon at negative infinity means a nearest neighbour is always seen.
      if ((i - aEye) * (aTarget - aEye) > 0 && Math.abs(i - aEye) < Math.abs(aTarget - aEye)) {
        horizon = Math.max(horizon, slopes[i]);
      }
    }
    // A target within 1e-4 of the horizon slope only grazes it, so the result could go either way
    // and the caller skips it.
    return Math.abs(slopes[aTarget] - horizon) < 1e-4 ? null : slopes[aTarget] > horizon;
  }

  @Test
  public void displaysTheProfileAndMovesTheMarkOnAClick() {
    ILcdPoint[] profile = profile(TerrainFixture.provider(TerrainFixture.hill()));
    TLcdProfileViewJPanel panel = panel(profile, 0, profile.length - 1);
    // Wrapping the panel's own formatter records every label it formats during paint while keeping
    // the label text unchanged.
    ILcdFormatter altitudeFormat = panel.getValueFormat();
    List<String> labels = new ArrayList<>();
    panel.setValueFormat(aValue -> {
      labels.add(altitudeFormat.format(aValue));
      return labels.get(labels.size() - 1);
    });
    List<PropertyChangeEvent> events = new ArrayList<>();
    panel.addPropertyChangeListener(TLcdProfileViewJPanel.MODELPOINTATMOUSELOCATION, events::add);

    BufferedImage image = paint(panel);
    int top = top(profile);
    // The profile colour fills the column under the summit, while above point 2, near the west
    // end, at y 40 only the background shows.
    assertEquals(new Color(85, 121, 61).getRGB(), image.getRGB(pixelX(panel, top), BOTTOM - 10));
    assertEquals(panel.getBackground().getRGB(), image.getRGB(pixelX(panel, 2), 40));
    // The recorded labels must include the summit height rounded to whole metres and the 0 m
    // baseline.
    assertTrue(labels.contains(Math.round(profile[top].getZ()) + " m"));
    assertTrue(labels.contains("0 m"));

    // A press between points 10 and 11 moves the mark and fires exactly one event whose new value
    // is the mark object itself.
    press(panel, pixelX(panel, 10.5), MouseEvent.BUTTON1);
    assertEquals(1, events.size());
    ILcdPoint mark = panel.getModelPointAtMouseLocation();
    assertSame(mark, events.get(0).getNewValue());
    // Truncating to a pixel puts the click near halfway rather than exactly on it, hence the 0.3
    // to 0.7 range. The height must still be the linear interpolation at that alpha.
    double alpha = (mark.getX() - profile[10].getX()) / (profile[11].getX() - profile[10].getX());
    assertTrue(alpha > 0.3 && alpha < 0.7);
    assertEquals(profile[10].getZ() + alpha * (profile[11].getZ() - profile[10].getZ()), mark.getZ(), 1e-6);
    assertEquals(Color.blue.getRGB(), paint(panel).getRGB(pixelX(panel, 10.5) - 2, 100));
  }

  @Test
  public void aStartIndexShowsOnlyThePointsFromThereOn() {
    ILcdPoint[] profile = raisedHillProfile();
    // Five filler points before the profile and three after it sit at lon 0.1 and 5000 m, so any
    // of them that the panel used would show in the image.
    ILcdPoint[] padded = new ILcdPoint[profile.length + 8];
    Arrays.fill(padded, new TLcdXYZPoint(0.1, 0.5, 5000));
    System.arraycopy(profile, 0, padded, 5, profile.length);
    TLcdProfileViewJPanel whole = panel(profile, 0, profile.length - 1);
    TLcdProfileViewJPanel part = panel(padded, 5, 5 + profile.length - 1);
    for (TLcdProfileViewJPanel panel : new TLcdProfileViewJPanel[]{whole, part}) {
      panel.setLineOfSightEnabled(true);
      // pixelX depends only on the span end - start, which is equal for both panels, so both
      // presses hit the same column and should give the same mark.
      press(panel, pixelX(panel, 3.5), MouseEvent.BUTTON1);
      panel.calculateVisibility();
    }
    assertEquals(whole.getModelPointAtMouseLocation().getX(), part.getModelPointAtMouseLocation().getX(), 0);
    assertEquals(whole.getModelPointAtMouseLocation().getZ(), part.getModelPointAtMouseLocation().getZ(), 0);
    BufferedImage image = paint(whole);
    // Confirms that the visibility fill is actually drawn, so the comparison below is not between
    // two unfilled images.
    assertTrue(visible(whole, image, top(profile) - 2));
    // Every pixel must match, which shows that the panel ignores the points outside indices 5 to 5
    // + length - 1.
    assertArrayEquals(image.getRGB(0, 0, WIDTH, HEIGHT, null, 0, WIDTH), paint(part).getRGB(0, 0, WIDTH, HEIGHT, null, 0, WIDTH));
  }

  @Test
  public void visibilityNeedsAReferenceAndShowsOnAnotherButtonOnceTheMarkIsSet() {
    ILcdPoint[] profile = raisedHillProfile();
    TLcdProfileViewJPanel panel = panel(profile, 0, profile.length - 1);
    // Without a profile reference, painting must still succeed, while the explicit line-of-sight
    // call must throw IllegalArgumentException.
    panel.setProfileReference(null);
    paint(panel);
    try {
      panel.calculateLineOfSight();
      fail("the line of sight needs the profile reference");
    } catch (IllegalArgumentException expected) {
    }
    panel.setSimpleLineOfSightEnabled(false);
    paint(panel);

    panel = panel(profile, 0, profile.length - 1);
    // Button 3 at the left margin shows no visibility before a mark exists. Button 1 then sets the
    // mark there, still without a fill, and a second button 3 press fills point 1 as visible.
    press(panel, LEFT, MouseEvent.BUTTON3);
    assertFalse(visible(panel, paint(panel), 1));
    press(panel, LEFT, MouseEvent.BUTTON1);
    assertFalse(visible(panel, paint(panel), 1));
    press(panel, LEFT, MouseEvent.BUTTON3);
    assertTrue(visible(panel, paint(panel), 1));
  }

  @Test
  public void visibilityFromAnEndTheSummitAndTheSlopesOfARidge() {
    ILcdPoint[] profile = ridgeProfile();
    TLcdProfileViewJPanel panel = panel(profile, 0, profile.length - 1);
    panel.setLineOfSightEnabled(true);
    // The marks are the west end, the summit at index 54 and two slope positions that fall between
    // samples.
    for (double mark : new double[]{0, 54, 40.3, 66.7}) {
      int x = pixelX(panel, mark);
      press(panel, x, MouseEvent.BUTTON1);
      panel.calculateVisibility();
      BufferedImage image = paint(panel);
      // The eye is recomputed from the truncated pixel. For example, mark 40.3 maps to x 177,
      // which maps back to index 132 * 108 / 355 = 40.158.
      double eye = (x - LEFT) * 108.0 / (WIDTH - 90);
      int checked = 0;
      for (int i = 0; i < profile.length - 1; i++) {
        Boolean seen = seen(profile, eye, i);
        // Skips points next to the eye, undecided points and points whose next neighbour differs,
        // because the sampled pixel lies between point i and i + 1.
        if (Math.abs(i - eye) > 1 && seen != null && seen.equals(seen(profile, eye, i + 1))) {
          assertEquals(mark + " point " + i, seen, visible(panel, image, i));
          checked++;
        }
      }
      // At least 81 of the 108 points must be checked, so the skips cannot hide a wrong image.
      assertTrue(checked > 80);
    }
  }
}
