/*
 * Sets the current thread's context class loader to a strategy's loader on construction and
 * restores the previous one on close, for use with try-with-resources.
 */
package com.mathworks.storage.hdfsloader;

public final class ClasspathGuard implements AutoCloseable {

  private final ClassLoader fOldClassLoader;

  public ClasspathGuard(ClasspathStrategy strategy) {

    fOldClassLoader = Thread.currentThread().getContextClassLoader();
    Thread.currentThread().setContextClassLoader(strategy.getClassLoader());
  }

  @Override
  public void close() {

    Thread.currentThread().setContextClassLoader(fOldClassLoader);
  }
}
