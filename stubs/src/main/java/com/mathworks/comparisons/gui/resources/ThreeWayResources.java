/*
 * Stand-in for the host comparison tool's strings of its three-way merge report
 * (com.mathworks.comparisons.gui.resources.ThreeWayResources), from the same bundle as
 * com.mathworks.comparisons.util.ResourceManager.
 */
package com.mathworks.comparisons.gui.resources;

import com.mathworks.comparisons.util.ResourceManager;

public final class ThreeWayResources {
    private ThreeWayResources() {
    }

    public static String getString(String key, Object... args) {
        return ResourceManager.format(key, args);
    }
}
