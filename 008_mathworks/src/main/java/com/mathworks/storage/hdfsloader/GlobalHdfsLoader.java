/*
 * Holds one process-wide loader under a lock. get builds a dynamic-classpath proxy on first use,
 * and set may replace it, or pass null so that the next get rebuilds the default.
 */
package com.mathworks.storage.hdfsloader;

public final class GlobalHdfsLoader {

  private static HdfsLoader sCurrent = null;

  private static final Object sLock = new Object();

  public static HdfsLoader get() throws Exception {
    synchronized (sLock) {

      if (sCurrent == null) {
        sCurrent = new HdfsLoaderProxy(new DynamicClasspathStrategy());
      }

      return sCurrent;
    }
  }

  public static boolean isSet() {
    synchronized (sLock) {
      return sCurrent != null;
    }
  }

  public static void set(HdfsLoader loader) {
    synchronized (sLock) {
      sCurrent = loader;
    }
  }
}
