package com.mathworks.toolbox.rptgenxmlcomp.gui;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public class ResourceManager {
    
    /** Non-constructible. */
    private ResourceManager() {
        // Only static methods.
    }
    
    /**
     * Retrieves a locale-specific resource for this toolbox.
     * 
     * @param tag The key to find the correct value for.
     * @return The string corresponding to the tag.
     */
    public static String getString(String tag) {
        // The bundle is looked up on each call for the default locale. A missing tag throws
        // MissingResourceException.
        return ResourceBundle.getBundle(LocalConstants.RESOURCEBUNDLE_LOCATION).getString(tag);
    }

    public static String format(String tag, Object... args) {
        // MessageFormat rules apply to the bundle text: {0} is replaced by args[0], and a literal
        // single quote must be written twice.
        return MessageFormat.format(getString(tag), args);
    }

}
