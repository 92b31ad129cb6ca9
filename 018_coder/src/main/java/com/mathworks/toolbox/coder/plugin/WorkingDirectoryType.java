/*
 * Maps each working-directory choice to a resource key, and converts between ordinal indices,
 * stored key strings and display text resolved from a configuration.
 */
package com.mathworks.toolbox.coder.plugin;

import com.mathworks.project.api.ReadableConfiguration;

public enum WorkingDirectoryType {
    PROJECT("option.paths.working.project"),
    CURRENT("option.paths.working.current"),
    SPECIFIED("option.paths.working.specified");

    private String fKey;

    WorkingDirectoryType(String key) {
        fKey = key;
    }

    String getKey() {
        return fKey;
    }

    String getKeyAsText(ReadableConfiguration configuration) {
        return configuration.getResourceString(fKey);
    }

    /**
     * Returns the key whose ordinal equals i; any out-of-range index, such as 5 or -1, falls back
     * to PROJECT's key.
     */
    static String getKeyOf(int i) {
        for (WorkingDirectoryType type : WorkingDirectoryType.values()) {
            if (type.ordinal() == i) {
                return type.getKey();
            }
        }
        return PROJECT.getKey();
    }


    /**
     * Unknown keys resolve to PROJECT; a null key throws NullPointerException because equals is
     * called on it.
     */
    static WorkingDirectoryType lookupKey(String key) {
        for (WorkingDirectoryType type : WorkingDirectoryType.values()) {
            if (key.equals(type.getKey())) {
                return type;
            }
        }
        return PROJECT;
    }

    /**
     * True only when key exactly matches SPECIFIED's key, since unmatched keys resolve to PROJECT.
     */
    static boolean isSpecified(String key) {
        return lookupKey(key) == SPECIFIED;
    }
}
