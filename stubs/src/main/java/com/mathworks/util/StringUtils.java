package com.mathworks.util;

/*
 * Stand-in for the host library class com.mathworks.util.StringUtils (not in any part).
 * Called members only.
 */
public class StringUtils {
    /** Double every single quote, so the string can stand inside an M string literal. */
    public static String quoteSingleQuotes(String s) {
        return s == null ? null : s.replace("'", "''");
    }

    /** Replace every occurrence of from in s with to. */
    public static String replaceAllStrings(String s, String from, String to) {
        if (s == null || from == null || from.length() == 0) {
            return s;
        }
        return s.replace(from, to == null ? "" : to);
    }
}
