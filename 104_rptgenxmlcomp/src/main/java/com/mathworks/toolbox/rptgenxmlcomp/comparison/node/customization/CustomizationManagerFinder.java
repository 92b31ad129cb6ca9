/*
 * Loads every CustomizationManager implementor from the OSGi classpath registry the first time one
 * is needed, and hands out copies of that shared set.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization;

import com.mathworks.util.osgi.ClasspathOSGiManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

public class CustomizationManagerFinder {
  private static final Collection<CustomizationManager> NODE_CUSTOMIZATION_MANAGERS = new HashSet<>();
  private static boolean sCustomizationsInitialized = false;

  private CustomizationManagerFinder() {
  }

  public static Collection<CustomizationManager> getCustomizationManagers() {
    findRegisteredCustomizations();
    // A copy, so callers cannot alter the shared set.
    return new ArrayList<>(NODE_CUSTOMIZATION_MANAGERS);
  }

  /**
   * Synchronized on the class, so concurrent first calls load implementors only once; later calls
   * do nothing.
   */
  private static synchronized void findRegisteredCustomizations() {
    if (!sCustomizationsInitialized) {
      ClasspathOSGiManager osgiClasspath = ClasspathOSGiManager.getInstance();
      NODE_CUSTOMIZATION_MANAGERS.addAll(osgiClasspath.getImplementors(CustomizationManager.class));
      sCustomizationsInitialized = true;
    }
  }
}
