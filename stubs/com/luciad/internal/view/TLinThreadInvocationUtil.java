// Stand-in for the missing host type com.luciad.internal.view.TLinThreadInvocationUtil, written from this project's callers.
// Runs code later on the Swing event dispatch thread.
package com.luciad.internal.view;

import javax.swing.SwingUtilities;

public class TLinThreadInvocationUtil {

  public static void invokeLaterInSwingThread(Runnable aRunnable) {
    SwingUtilities.invokeLater(aRunnable);
  }
}
