package com.mathworks.toolbox_packaging;

import java.util.ResourceBundle;

/* Stand-in for the host's toolbox packaging tool (not in any part): its texts, from the bundle
   RES_TOOLBOX_PACKAGING beside this class. */
public final class ToolboxPackagingResourceUtils {

    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.mathworks.toolbox_packaging.RES_TOOLBOX_PACKAGING");

    private ToolboxPackagingResourceUtils() {
    }

    public static String getString(final String key) {
        return BUNDLE.getString(key);
    }
}
