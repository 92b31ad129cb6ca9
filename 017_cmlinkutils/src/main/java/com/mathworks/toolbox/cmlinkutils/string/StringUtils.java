package com.mathworks.toolbox.cmlinkutils.string;

/**
 * String helpers of the source-control utilities.
 */
public final class StringUtils {
    private StringUtils() {
    }

    /**
     * The string with every whitespace character taken out.
     */
    public static String removeAllWhitespace(String string) {
        return string.replaceAll("\\s+", "");
    }
}
