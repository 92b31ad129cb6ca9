package com.mathworks.cmlink.api.resources;

import java.util.ResourceBundle;

/* Stand-in for the host's source-control link library (not in any part): the library's messages, from its bundle beside this class. */
public final class CMResources {

    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.mathworks.cmlink.api.resources.RES_CMLINK");

    private CMResources() {
    }

    public static String getString(String key) {
        return BUNDLE.getString(key);
    }

    /** The message with its {0}, {1}, ... filled with the arguments. */
    public static String getString(String key, String... args) {
        return java.text.MessageFormat.format(BUNDLE.getString(key), (Object[]) args);
    }
}
