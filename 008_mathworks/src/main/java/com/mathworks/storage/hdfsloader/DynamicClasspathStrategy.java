/*
 * Defers class lookup to ClassLoaderBridge and returns whatever context class loader the calling
 * thread already has, so a guard built on it leaves that loader unchanged.
 */
package com.mathworks.storage.hdfsloader;

import com.mathworks.util.ClassLoaderBridge;

public final class DynamicClasspathStrategy implements ClasspathStrategy {

  public DynamicClasspathStrategy() {
  }

  @Override
  public Class<?> findClass(final String fullyQualifiedName) throws ClassNotFoundException {
    return ClassLoaderBridge.findClass(fullyQualifiedName);
  }

  @Override
  public ClassLoader getClassLoader() {
    return Thread.currentThread().getContextClassLoader();
  }
}
