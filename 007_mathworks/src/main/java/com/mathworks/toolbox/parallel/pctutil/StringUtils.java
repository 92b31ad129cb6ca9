package com.mathworks.toolbox.parallel.pctutil;

public final class StringUtils {

    private StringUtils() {
        // Prevent construction
    }

    /**
     * Function that prints out the first and last quarter of a string,
     * with ... in between. If the token is shorter than 4 characters this
     * will print the first character followed by ..., and if it is shorter
     * than 2 characters only ... is printed.
     * @param token  A String to been obfuscated
     * @return An abbreviated string based on very simple rules
     */
    public static String obfuscateToken(String token) {
        // A null token throws NullPointerException here.
        final int len = token.length();
        if (len < 2) {
            return "...";
        } else if (len < 4) {
            return token.substring(0, 1) + "...";
        } else {
            // display the first and last quarter of the token
            final int quarterLen = len / 4;
            return token.substring(0, quarterLen)
               + "..."
               + token.substring(len - quarterLen, len);
        }
    }

}
