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

    /** Translate a message for display: messages are shown as given. */
    public static String xlate(String s) {
        return s;
    }

    /** The text as HTML: markup characters escaped, line breaks as <br> (wrapped in <html>). */
    public static String convertToHTML(String s, boolean wrapInHtmlTag) {
        if (s == null) {
            return null;
        }
        String html = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br>");
        return wrapInHtmlTag ? "<html>" + html + "</html>" : html;
    }

    /** Replace every occurrence of from in s with to. */
    public static String replaceAllStrings(String s, String from, String to) {
        if (s == null || from == null || from.length() == 0) {
            return s;
        }
        return s.replace(from, to == null ? "" : to);
    }
}
