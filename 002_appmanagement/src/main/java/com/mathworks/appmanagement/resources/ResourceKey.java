package com.mathworks.appmanagement.resources;

import java.util.ResourceBundle;

/** Texts of the app management. */
public enum ResourceKey {
    UNINSTALL("menu.uninstall");

    private static final String BUNDLE_NAME = "com.mathworks.appmanagement.resources.RES_Appmanagement";

    private final String key;

    ResourceKey(String key) {
        this.key = key;
    }

    public String getString() {
        return ResourceBundle.getBundle(BUNDLE_NAME).getString(key);
    }
}
