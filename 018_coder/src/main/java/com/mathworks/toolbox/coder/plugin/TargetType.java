/*
 * Lists three kinds of code output, each with a resource key and an icon name; all three use the
 * same icon. lookupKey matches by key and falls back to MEX_CODE, so isMexTarget is also true for
 * any unknown key. getKeyOf maps a declaration index to its key: index 1 gives the embedded
 * prototype key, and an out-of-range index such as 5 or -1 gives MEX_CODE's key. Labels are
 * resolved through the given configuration's resources.
 */
package com.mathworks.toolbox.coder.plugin;

import com.mathworks.project.api.ReadableConfiguration;

/**
 * Enumeration class for code production type.
 */
enum TargetType {
    // Declaration order defines the index used by getKeyOf
    MEX_CODE("option.target.mex.code", "CoderOutput.png"),
    EMBEDDED_PROTOTYPE("option.target.embedded.prototype", "CoderOutput.png"),
    EMBEDDED_PRODUCTION("option.target.embedded.production", "CoderOutput.png");

    private String fKey;
    private String fIconName;

    TargetType(final String enumText, final String iconName) {
        fKey = enumText;
        fIconName = iconName;
    }

    String getKeyAsText(final ReadableConfiguration config) {
        // Uses the configuration's resource strings, unlike TargetArtifact, which uses
        // CoderResources.
        return config.getResourceString(fKey);
    }

    String getKey() {
        return fKey;
    }

    String getIconName() {
        return fIconName;
    }

    static TargetType lookupKey(final String enumText) {
        for (TargetType outputType : values()) {
            // A null enumText throws NullPointerException instead of falling back to MEX_CODE.
            if (enumText.equals(outputType.getKey())) {
                return outputType;
            }
        }

        // Return MEX code as default
        return MEX_CODE;
    }

    static boolean isMexTarget(final String enumText) {
        return lookupKey(enumText) == MEX_CODE;
    }

    static String getKeyOf(final int index) {
        for (TargetType outputType : values()) {
            if (outputType.ordinal() == index) {
                return outputType.getKey();
            }
        }

        // Return MEX code as default
        return MEX_CODE.getKey();
    }
}
