package com.mathworks.toolbox.coder.plugin;

import com.mathworks.project.impl.BuiltInResources;
import com.mathworks.toolbox.coder.widgets.GuiUtils;

import java.net.URL;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Provides access to string constants and static icons used throughout EmbeddedCoder plugin.
 */
public final class CoderResources {

    /**
     * volatile so a bundle swapped in by reload() is seen by getString on other threads.
     */
    private static volatile ResourceBundle sBundle = getBundle();

    // Suppress default constructor to ensure non-instantiability.
    private CoderResources() {

    }

    private static ResourceBundle getBundle() {
        return ResourceBundle.getBundle("com.mathworks.toolbox.coder.resources.RES_Coder");
    }

    /**
     * Gets the string associated with the key {@code name}
     *
     * @param name The key of the desired string constant
     * @return The desired string constant
     */
    public static String getString(String name) {
        // An unknown key throws MissingResourceException.
        return sBundle.getString(name);
    }

    /**
     * Gets the icon associated with the parameter {@code name}
     *
     * @param name The name of the desired icon
     * @return The desired icon
     */
    public static Icon getIcon(String name) {
        // Absolute path resolved through BuiltInResources' class loader. A missing icon throws
        // instead of returning null.
        URL url = BuiltInResources.class.getResource("/com/mathworks/toolbox/coder/resources/icons/" + name);
        if (url == null) {
            throw new IllegalArgumentException("No icon named: " + name);
        }
        return new ImageIcon(url);
    }

    /**
     * Gets and scales the icon associated with the parameter {@code name}
     *
     * @param name The name of the desired icon
     * @return The desired icon
     */
    public static Icon getAndScaleIcon(String name) {
        return GuiUtils.scaleForDPI(getIcon(name));
    }
    
    /**
     * Gets an icon from the com.mathworks.common.icons jar.  To be used only for icons
     * that are being reused in Coder.  Otherwise, would recommend just adding icons to
     * the resources/icons folder.
     *
     * @param name The name of the desired icon
     * @return The desired icon
     */
    public static ImageIcon getCommonIcon(String name) {
        URL resource =
            BuiltInResources.class.getResource("/com/mathworks/common/icons/resources/" + name);
        if (resource == null) {
            throw new IllegalArgumentException("No icon named: " + name);
        }
        return new ImageIcon(resource);
    }

    /**
     * Reloads string constant resource bundle for this class.
     */
    public static void reload() {
        // Clearing the cache makes getBundle reread the resources instead of returning the cached
        // bundle.
        ResourceBundle.clearCache(CoderResources.class.getClassLoader());
        sBundle = getBundle();
    }

}
