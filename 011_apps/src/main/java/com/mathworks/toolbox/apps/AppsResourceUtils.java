package com.mathworks.toolbox.apps;

import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Simple utility class that inits a RES class to help with localisation.
 */
public final class AppsResourceUtils {
    /**
     * The bundle loads once, when the class is initialized. getString throws for a key the bundle
     * lacks.
     */
    private static ResourceBundle sRes =
        ResourceBundle.getBundle("com.mathworks.toolbox.apps.plugin.resources.RES_MATLABApps");

    private AppsResourceUtils() { }

    /**
     * @return The string for the given key.
     */
    public static String getString(String key) {
        return sRes.getString(key);
    }

    public static Icon getIcon(String iconName) {
        // iconName is relative to the plugin resources folder. For example, "a.png" resolves to
        // ".../plugin/resources/a.png".
        return new ImageIcon(AppsResourceUtils.class.getResource("/com/mathworks/toolbox/apps/plugin/resources/" + iconName));
    }
}
