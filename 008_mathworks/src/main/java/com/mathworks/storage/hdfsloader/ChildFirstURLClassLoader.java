/*
 * Loads classes and resources from fixed URLs, letting its own copy replace what the immediate
 * parent loader defines. loadClass logs and rethrows failures from loadClassImpl, which tries
 * normal delegation first and, for classes the parent itself defined, redefines them from the
 * URLs. The resource methods also look in these URLs before the parent.
 */
package com.mathworks.storage.hdfsloader;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

class ChildFirstURLClassLoader extends URLClassLoader {

  ChildFirstURLClassLoader(final URL[] urls) {
    this(urls, ChildFirstURLClassLoader.class.getClassLoader());
  }

  private ChildFirstURLClassLoader(final URL[] urls, final ClassLoader parent) {
    super(urls, parent);
  }

  /**
   * Synchronized on the loader, so concurrent requests for one name can't define it twice.
   */
  @Override
  protected synchronized Class<?> loadClass(final String name, final boolean resolve) throws ClassNotFoundException {

    try {
      final Class<?> clazz = loadClassImpl(name, resolve);
      if (resolve) {
        resolveClass(clazz);
      }
      return clazz;
    } catch (Throwable ex) {
      PackageLogger.LOGGER.log(Level.INFO, "Exception while loading class " + name + ".", ex);
      throw ex;
    }
  }

  private Class<?> loadClassImpl(final String name, final boolean resolve) throws ClassNotFoundException {

    Class<?> clazz = findLoadedClass(name);

    if (clazz != null) {

      // Our implementation should only define a class once.
      //
      return clazz;
    }

    PackageLogger.LOGGER.fine("Loading class " + name + ".");

    try {
      // Default delegation asks the parent and then this loader's findClass, so the result may
      // come from the parent, its ancestors or these URLs.
      clazz = super.loadClass(name, resolve);
    } catch (ClassNotFoundException ignored) {
    } catch (LinkageError ex) {
      PackageLogger.LOGGER.log(Level.FINE, "Parent ClassLoader failed to load class " + name + ".", ex);
    }

    // Only classes defined by exactly the parent fall through; a bootstrap class such as String
    // has a null loader and is returned as is.
    if ((clazz != null) && (clazz.getClassLoader() != this.getParent())) {

      PackageLogger.LOGGER.fine("Using parent definition of class " + name + ".");

      // Loaded child-first by this class loader or a child-first parent.
      //
      return clazz;
    }

    try {
      // If findClass throws, clazz keeps the parent's class and that is what gets returned.
      clazz = findClass(name);
    } catch (ClassNotFoundException ignored) {
    }

    if (clazz != null) {

      PackageLogger.LOGGER.fine("Using child-first definition of class " + name + ".");

      // Loaded child-first by this class loader.
      //
      return clazz;
    }

    // Neither the parent nor this class loader could load the class.
    //
    throw new ClassNotFoundException();
  }

  @Override
  public URL getResource(final String name) {

    // When the own URLs have nothing, super.getResource tries the parent and then these URLs
    // again.
    URL url = findResource(name);

    if (url == null) {
      url = super.getResource(name);
    }

    return url;
  }

  @Override
  public Enumeration<URL> getResources(final String name) throws IOException {

    final Enumeration<URL> thisEnumeration = findResources(name);
    Enumeration<URL> parentEnumeration = null;

    if (getParent() != null) {
      parentEnumeration = getParent().getResources(name);
    }

    final List<URL> urls = new ArrayList<URL>();

    if (thisEnumeration != null) {
      while (thisEnumeration.hasMoreElements()) {
        urls.add(thisEnumeration.nextElement());
      }
    }

    // Parent results count only when this loader found none; the two are never merged.
    if (urls.isEmpty() && (parentEnumeration != null)) {
      while (parentEnumeration.hasMoreElements()) {
        urls.add(parentEnumeration.nextElement());
      }
    }

    return new Enumeration<URL>() {

      Iterator<URL> iter = urls.iterator();

      public boolean hasMoreElements() {
        return iter.hasNext();
      }

      public URL nextElement() {
        return iter.next();
      }
    };
  }

  @Override
  public InputStream getResourceAsStream(final String name) {
    final URL resource = getResource(name);

    try {
      // An IOException while opening yields null, the same as a missing resource.
      return resource != null ? resource.openStream() : null;
    } catch (IOException ignored) {
      return null;
    }
  }
}
