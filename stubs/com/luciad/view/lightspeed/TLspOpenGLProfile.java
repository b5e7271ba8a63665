// Stand-in for the missing host type com.luciad.view.lightspeed.TLspOpenGLProfile, written from this project's callers.
// plain stand-in: a version and a set of extension names; no GL here, so no extension is available
package com.luciad.view.lightspeed;

import com.luciad.view.opengl.binding.ILcdGLDrawable;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

public class TLspOpenGLProfile {
  public static final TLspOpenGLProfile LIGHTSPEED_MINIMUM = new TLspOpenGLProfile(2, 0, new LinkedHashSet<String>());

  private final int fMajorVersion;
  private final int fMinorVersion;
  private final Set<String> fExtensions;

  private TLspOpenGLProfile(int aMajorVersion, int aMinorVersion, Set<String> aExtensions) {
    fMajorVersion = aMajorVersion;
    fMinorVersion = aMinorVersion;
    fExtensions = aExtensions;
  }

  public TLspOpenGLProfile(TLspOpenGLProfile aProfile, int aMajorVersion, int aMinorVersion, String[] aExtensions) {
    this(aMajorVersion, aMinorVersion, new LinkedHashSet<>(aProfile.fExtensions));
    fExtensions.addAll(Arrays.asList(aExtensions));
  }

  public int getMajorVersion() {
    return fMajorVersion;
  }

  public int getMinorVersion() {
    return fMinorVersion;
  }

  public static TLspOpenGLProfile getSuperSet(TLspOpenGLProfile[] aProfiles) {
    int major = 0;
    int minor = 0;
    Set<String> extensions = new LinkedHashSet<>();
    for (TLspOpenGLProfile profile : aProfiles) {
      if (profile.fMajorVersion > major || (profile.fMajorVersion == major && profile.fMinorVersion > minor)) {
        major = profile.fMajorVersion;
        minor = profile.fMinorVersion;
      }
      extensions.addAll(profile.fExtensions);
    }
    return new TLspOpenGLProfile(major, minor, extensions);
  }

  /**
   * Ignores both arguments and always answers false, whereas the library's version asks the
   * drawable's GL context.
   */
  public static boolean isExtensionAvailable(ILcdGLDrawable aGLDrawable, String aExtension) {
    return false;
  }
}
