/*
 * Two output-file choices, each tied to a configuration key, with lookups by ordinal and by key.
 * Both lookups fall back to DEFAULT when nothing matches. getKeyAsText turns the key into display
 * text through the configuration's resources.
 */
package com.mathworks.toolbox.coder.plugin;

import com.mathworks.project.api.ReadableConfiguration;

public enum OutputFileType {

    DEFAULT("option.files.output.default"),
    SPECIFIED("option.files.output.specified");

    private String fKey;

    OutputFileType(final String key) {
        fKey = key;
    }

    String getKey() {
        return fKey;
    }

    String getKeyAsText(ReadableConfiguration configuration) {
        return configuration.getResourceString(fKey);
    }

    /**
     * Maps an ordinal to its key, for example 1 gives option.files.output.specified, while 5 or -1
     * gives the DEFAULT key.
     */
    static String getKeyOf(final int ordinal) {
        for (OutputFileType type : OutputFileType.values()) {
            if (type.ordinal() == ordinal) {
                return type.getKey();
            }
        }
        return DEFAULT.getKey();
    }

    /**
     * An unknown key gives DEFAULT; a null key throws NullPointerException, since equals is called
     * on it.
     */
    static OutputFileType lookupKey(final String key) {
        for (OutputFileType type : OutputFileType.values()) {
            if (key.equals(type.getKey())) {
                return type;
            }
        }
        return DEFAULT;
    }

    /**
     * True only for the exact SPECIFIED key, because every other key resolves to DEFAULT.
     */
    static boolean isSpecified(final String key) {
        return lookupKey(key) == SPECIFIED;
    }
}
