/*
 * Loads the lookup-table resource bundle once, when the class is first used, and looks up strings
 * in it. A missing key or any other lookup failure yields "MISSING RESOURCE: " plus the key
 * instead of an exception.
 */
package com.mathworks.toolbox.simulink.lookuptable;

import java.util.ResourceBundle;

class LUTResourceBundle {
    static ResourceBundle bundle = ResourceBundle.getBundle("com.mathworks.toolbox.simulink.lookuptable.resources.RES_lut");
    
    private LUTResourceBundle() {
    }
    
    /**
     * Returns the one shared bundle whatever name is passed.
     */
    public static ResourceBundle getLUTBundle(String bundleName) {
        return bundle;
    }    
    
    public static String getString(String key) {
        String stringValue;
        try {
            stringValue = bundle.getString(key);
        } catch (Exception ex) {
            stringValue = new StringBuffer().append("MISSING RESOURCE: ").append(key).toString();
        }
        return stringValue;
    }
}
