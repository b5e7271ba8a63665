// Stand-in for the missing host type com.luciad.internal.view.lightspeed.resources.opencl.TLinCLContext, written from this project's callers.
// plain stand-in: there is no OpenCL here (isOpenCLSupported answers false, no extension is available); build gives plain kernels
package com.luciad.internal.view.lightspeed.resources.opencl;

public class TLinCLContext {
  private static final Info NO_OPENCL = new Info("no OpenCL");

  private TLinCLContext() {
  }

  public static boolean isOpenCLSupported() {
    return false;
  }

  public static TLinCLContext create(boolean aPreferGPU) {
    return new TLinCLContext();
  }

  public boolean isExtensionAvailable(String aExtension) {
    return false;
  }

  public Info getPlatformInfo() {
    return NO_OPENCL;
  }

  public Info getDeviceInfo() {
    return NO_OPENCL;
  }

  public TLinCLKernel build(String aSourcePath, String aKernelName) {
    return build(aSourcePath, aKernelName, "");
  }

  public TLinCLKernel build(String aSourcePath, String aKernelName, String aBuildOptions) {
    return new TLinCLKernel();
  }

  public void release() {
  }

  public static class Info {
    private final String fName;

    private Info(String aName) {
      fName = aName;
    }

    public String getName() {
      return fName;
    }
  }
}
