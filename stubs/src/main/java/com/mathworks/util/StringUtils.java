package com.mathworks.util;

/*
 * Stand-in for the host library class com.mathworks.util.StringUtils (not in any part).
 * Called members only.
 */
public class StringUtils {
    /** Double every single quote, so the string can stand inside an M string literal. */
    /** The index of target in s at or after from, matching case or not; -1 when absent. */
    /** The string repeated count times (empty when count is not positive). */
    public static String repeat(String s, int count) {
        return count > 0 ? s.repeat(count) : "";
    }

    public static int indexOf(String s, String target, int from, boolean matchCase) {
        if (matchCase) {
            return s.indexOf(target, from);
        }
        return s.toLowerCase().indexOf(target.toLowerCase(), from);
    }

    /** True when word occurs in s with no letter, digit or underscore right before or after it. */
    public static boolean isWholeWord(String s, String word) {
        for (int i = s.indexOf(word); i >= 0; i = s.indexOf(word, i + 1)) {
            int end = i + word.length();
            boolean before = i == 0 || !isWordChar(s.charAt(i - 1));
            boolean after = end == s.length() || !isWordChar(s.charAt(end));
            if (before && after) {
                return true;
            }
        }
        return false;
    }

    private static boolean isWordChar(char c) {
        return Character.isLetterOrDigit(c) || c == '_';
    }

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

    /** s without the character c at its start and end. */
    public static String stripChar(String s, char c) {
        int begin = 0;
        int end = s.length();
        while (begin < end && s.charAt(begin) == c) {
            begin++;
        }
        while (end > begin && s.charAt(end - 1) == c) {
            end--;
        }
        return s.substring(begin, end);
    }

    /** True when prefix stands in s at offset, matching case or not. */
    public static boolean startsWith(String s, String prefix, int offset, boolean matchCase) {
        return s.regionMatches(!matchCase, offset, prefix, 0, prefix.length());
    }

    /** Start and end of the first match of the regular expression from start on; {-1, -1} if none. */
    public static int[] findPattern(String regex, int start, String text) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile(regex).matcher(text);
        return m.find(start) ? new int[] { m.start(), m.end() } : new int[] { -1, -1 };
    }

    /** True for null or "". */
    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /** The parts of s between the separators (the separator taken literally). */
    public static java.util.List<String> split(String s, String separator) {
        return java.util.Arrays.asList(s.split(java.util.regex.Pattern.quote(separator), -1));
    }

    /** The path with this platform's file separators, as FileUtils.toJavaPath. */
    public static String toJavaPath(String path) {
        return FileUtils.toJavaPath(path);
    }

    /** The pieces of s between the separators (the separator as plain text). */
    public static String[] stringToArray(String s, String separator) {
        return split(s, separator).toArray(new String[0]);
    }

    /** The strings joined with the separator between them. */
    public static String arrayToString(String[] strings, String separator) {
        return String.join(separator, strings);
    }
}
