/*
 * Pairs a way to look up classes by name with a class loader.
 */
package com.mathworks.storage.hdfsloader;

public interface ClasspathStrategy {

  public Class<?> findClass(String fullyQualifiedName) throws ClassNotFoundException;

  public ClassLoader getClassLoader();
}
