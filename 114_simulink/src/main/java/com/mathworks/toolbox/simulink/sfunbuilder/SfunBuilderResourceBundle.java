/*
 * Loads the sfunbuilder resource bundle once, at class initialisation, and looks strings up in it.
 * A failed lookup returns "MISSING RESOURCE: " followed by the key instead of throwing.
 */
package com.mathworks.toolbox.simulink.sfunbuilder;

import java.util.ResourceBundle;

class SfunBuilderResourceBundle {
    static ResourceBundle bundle;

    static {
        bundle = ResourceBundle.getBundle("com.mathworks.toolbox.simulink.sfunbuilder.resources.RES_SfunBuilder");
    }

    private SfunBuilderResourceBundle() {
    }

    
    /**
     * The key is ignored; the whole bundle is returned.
     */
    public static ResourceBundle getSfunBuilderBundle(String key) {
        return bundle;
    }

    public static String getString(String key) {
        String temp;
        try {
            temp = bundle.getString(key);
        } catch (Exception e) {
            return new StringBuffer("MISSING RESOURCE: ").append(key).toString();
        }
        return temp;
    }

}
