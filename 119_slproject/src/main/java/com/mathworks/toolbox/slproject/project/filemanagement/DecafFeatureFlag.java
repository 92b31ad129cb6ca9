/*
 * Holds one process-wide boolean switch, false at start; isEnabled reads it, and setEnabled
 * atomically swaps in a value and returns the previous one.
 */
package com.mathworks.toolbox.slproject.project.filemanagement;

import java.util.concurrent.atomic.AtomicBoolean;

public class DecafFeatureFlag {
    private static final AtomicBoolean FEATURE_FLAG = new AtomicBoolean(false);

    private DecafFeatureFlag() {
    }

    public static boolean isEnabled() {
        return FEATURE_FLAG.get();
    }

    public static boolean setEnabled(final boolean enabled) {
        return FEATURE_FLAG.getAndSet(enabled);
    }
}
