/*
 * Lazily created singleton integer preference with key "JVMMaxHeapSize" and default 1024, sharing
 * one root path with the other xml preferences.
 */
package com.mathworks.toolbox.rptgenxmlcomp.preferences;

import com.mathworks.comparisons.prefs.ComparisonPreference;

import java.util.List;

public final class XMLPreferenceJVMMaxHeapSize extends ComparisonPreference<Integer> {
    private static XMLPreferenceJVMMaxHeapSize sSingletonInstance = null;

    private XMLPreferenceJVMMaxHeapSize() {
        super("JVMMaxHeapSize", 1024);
    }

    @Override
    public List<String> getPath() {
        return XMLPreferenceUtils.getRootPath();
    }

    /**
     * The class lock makes the null check and the construction one step, so only one instance is
     * ever built.
     */
    public static synchronized XMLPreferenceJVMMaxHeapSize getInstance() {
        if (sSingletonInstance == null) {
            sSingletonInstance = new XMLPreferenceJVMMaxHeapSize();
        }
        return sSingletonInstance;
    }
}
