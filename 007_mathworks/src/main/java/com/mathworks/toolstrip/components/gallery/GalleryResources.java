package com.mathworks.toolstrip.components.gallery;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The gallery's texts, from the bundle resources/RES_Gallery beside this class.
 */
public final class GalleryResources {
    private static final ResourceBundle BUNDLE =
            ResourceBundle.getBundle("com.mathworks.toolstrip.components.gallery.resources.RES_Gallery");

    private GalleryResources() {
    }

    public static String getString(String key) {
        try {
            return BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }
}
