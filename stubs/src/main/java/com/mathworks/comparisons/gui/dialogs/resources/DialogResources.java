/*
 * Stand-in for the host comparison tool's dialog strings
 * (com.mathworks.comparisons.gui.dialogs.resources.DialogResources), from the same bundle as
 * com.mathworks.comparisons.util.ResourceManager.
 */
package com.mathworks.comparisons.gui.dialogs.resources;

import com.mathworks.comparisons.util.ResourceManager;

public final class DialogResources {
    private DialogResources() {
    }

    public static String getString(String key) {
        return ResourceManager.getString(key);
    }
}
