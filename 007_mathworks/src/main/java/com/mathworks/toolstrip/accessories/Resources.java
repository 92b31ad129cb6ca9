package com.mathworks.toolstrip.accessories;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The toolstrip accessories' texts, from the bundle resources/RES_Accessories beside this class.
 */
public final class Resources {
    private static final ResourceBundle BUNDLE =
            ResourceBundle.getBundle("com.mathworks.toolstrip.accessories.resources.RES_Accessories");

    private Resources() {
    }

    public static String getString(String key) {
        try {
            return BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }
}
