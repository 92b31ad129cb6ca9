/*
 * Builds a ChildFirstURLClassLoader from classpath entries and uses it for every lookup; findClass
 * calls loadClass, so the full child-first search applies.
 */
package com.mathworks.storage.hdfsloader;

import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Stream;

public class IsolatedClasspathStrategy implements ClasspathStrategy {

  private final ClassLoader fClassLoader;

  public IsolatedClasspathStrategy(final String[] elements) throws Exception {

    List<URL> urls = new ArrayList<>(elements.length);
    for (String element : elements) {

      Path path = Paths.get(element);
      if (path.getFileName().toString().equals("*")) {

        try (Stream<Path> listing = Files.list(path.getParent())) {

          for (Iterator<Path> iterator = listing
                  .filter(p -> p.getFileName().toString().endsWith(".jar")).iterator(); iterator.hasNext();) {
            Path jarPath = iterator.next();
            urls.add(jarPath.toUri().toURL());
          }
        } catch (IOException ignored) {
        }
      } else {
        urls.add(path.toUri().toURL());
      }
    }

    fClassLoader = new ChildFirstURLClassLoader(urls.toArray(new URL[urls.size()]));
  }

  @Override
  public Class<?> findClass(final String fullyQualifiedName) throws ClassNotFoundException {
    return fClassLoader.loadClass(fullyQualifiedName);
  }

  @Override
  public ClassLoader getClassLoader() {
    return fClassLoader;
  }
}
