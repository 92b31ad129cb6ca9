/*
 * Serves localized text for the dependency features from two fixed resource bundles. It also
 * translates reference type names through two message-system bundles. All of these bundles are
 * loaded once at class initialisation.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.resources;

import com.mathworks.fl.i18n.XMLMessageSystem;

import java.util.Arrays;
import java.util.Collection;
import java.util.ResourceBundle;

public final class DependencyResources {

    private static final ResourceBundle RESOURCE_BUNDLE =
            ResourceBundle.getBundle("com.mathworks.toolbox.slproject.extensions.dependency.resources.RES_DEPENDENCY");

    private static final ResourceBundle TOOLSTRIP_BUNDLE =
            ResourceBundle.getBundle("com.mathworks.toolbox.slproject.extensions.dependency.resources.RES_DEPENDENCY_TOOLSTRIP");

    private static final Collection<ResourceBundle> REFERENCE_BUNDLES = Arrays.asList(
            XMLMessageSystem.getBundle("MATLAB:dependency:types"),
            XMLMessageSystem.getBundle("SimulinkDependencyAnalysis:ReferenceTypes"));

    private DependencyResources() {
    }

    public static String getString(String key) {
        return RESOURCE_BUNDLE.getString(key);
    }

    /**
     * The bundle value is a String.format pattern, so its placeholders are format specifiers
     * filled from objects in order.
     */
    public static String getString(String key, Object... objects) {
        return String.format(RESOURCE_BUNDLE.getString(key), objects);
    }

    public static String getToolStripString(String key) {
        return TOOLSTRIP_BUNDLE.getString(key);
    }

    /**
     * Tries each reference bundle in list order and returns the first match. Any exception from a
     * lookup, such as a missing key, moves on to the next bundle. If no bundle has the name, it is
     * returned unchanged.
     */
    public static String getReferenceType(String name) {
        for (final ResourceBundle bundle : REFERENCE_BUNDLES) {
            try {
                return bundle.getString(name);
            } catch (Exception ignore) {
                // Do nothing.
            }
        }
        return name;
    }

}
