package com.mathworks.instutil;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Texts that every installer program shares: the release this installer belongs to and the
 * trademark line.
 */
public enum InstutilResourceKeys {
    RELEASE("releasenum.text"),
    TRADEMARK("trademark.text");

    private static final String BUNDLE_NAME = "com.mathworks.instutil.resources.RES_instutil";

    private final String key;

    InstutilResourceKeys(String key) {
        this.key = key;
    }

    public String getString() {
        return ResourceBundle.getBundle(BUNDLE_NAME).getString(key);
    }

    /**
     * The text with the arguments filled in ({0}, {1}...).
     */
    public String getString(Object... arguments) {
        return MessageFormat.format(getString(), arguments);
    }
}
