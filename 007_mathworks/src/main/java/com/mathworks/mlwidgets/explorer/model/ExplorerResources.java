package com.mathworks.mlwidgets.explorer.model;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/** The file browser's strings. */
public final class ExplorerResources {
    private static final ResourceBundle BUNDLE =
            ResourceBundle.getBundle("com.mathworks.mlwidgets.explorer.resources.RES_Explorer");

    private ExplorerResources() {
    }

    public static String getString(String key) {
        return BUNDLE.getString(key);
    }

    public static String getString(String key, Object... arguments) {
        return MessageFormat.format(BUNDLE.getString(key), arguments);
    }
}
