package com.mathworks.cmlink.util.resources;

import java.util.ResourceBundle;

/* Stand-in for the host's source-control link library (not in any part): the library's user-interface messages, from its bundle beside this class. */
public final class CMUtilResources {

    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.mathworks.cmlink.util.resources.RES_CMLINK_UTIL");

    private CMUtilResources() {
    }

    public static String getString(String key) {
        return BUNDLE.getString(key);
    }
}
