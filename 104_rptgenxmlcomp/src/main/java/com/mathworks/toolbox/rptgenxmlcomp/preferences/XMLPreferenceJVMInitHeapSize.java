/*
 * Lazily created singleton integer preference with key "JVMInitHeapSize" and default 128, filed
 * under the path returned by XMLPreferenceUtils.getRootPath.
 */
package com.mathworks.toolbox.rptgenxmlcomp.preferences;

import com.mathworks.comparisons.prefs.ComparisonPreference;

import java.util.List;

public final class XMLPreferenceJVMInitHeapSize extends ComparisonPreference<Integer> {
    private static XMLPreferenceJVMInitHeapSize sSingletonInstance = null;

    private XMLPreferenceJVMInitHeapSize() {
        super("JVMInitHeapSize", 128);
    }

    @Override
    public List<String> getPath() {
        return XMLPreferenceUtils.getRootPath();
    }

    /**
     * Synchronized, so concurrent first calls cannot each construct an instance; later calls
     * return the cached one.
     */
    public static synchronized XMLPreferenceJVMInitHeapSize getInstance() {
        if (sSingletonInstance == null) {
            sSingletonInstance = new XMLPreferenceJVMInitHeapSize();
        }
        return sSingletonInstance;
    }
}
