/*
 * Static entry points over the global loader. findClass resolves names through it and creates the
 * default on first use, initializeFromClasspath replaces it with one isolated to the given
 * classpath, and printExceptionToString renders a stack trace as text.
 */
package com.mathworks.storage.hdfsloader;

import java.io.PrintWriter;
import java.io.StringWriter;

public class HdfsClassLoaderBridge {

  public static Class<?> findClass(String fullyQualifiedName) throws Exception {

    return GlobalHdfsLoader.get().findClass(fullyQualifiedName);
  }

  public static boolean isInitialized() {
    return GlobalHdfsLoader.isSet();
  }

  public static void initializeFromClasspath(final String[] classpath) throws Exception {
    GlobalHdfsLoader.set(new HdfsLoaderProxy(new IsolatedClasspathStrategy(classpath)));
  }

  public static String printExceptionToString(final Throwable throwable) {

    final StringWriter writer = new StringWriter();
    throwable.printStackTrace(new PrintWriter(writer));

    return writer.toString();
  }
}
