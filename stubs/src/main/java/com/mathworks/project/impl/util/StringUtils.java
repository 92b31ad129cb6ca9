package com.mathworks.project.impl.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** Stand-in for the host's deployment project framework (StringUtils): the string helpers its callers use. */
public final class StringUtils {
    private StringUtils() {
    }

    /** "UNIT_DELAY" gives "unitDelay", or "UnitDelay" when the first letter is to be upper case. */
    public static String upperCaseToCamelCase(String text, boolean capitalizeFirst) {
        StringBuilder out = new StringBuilder();
        boolean upper = capitalizeFirst;
        for (char c : text.toCharArray()) {
            if (c == '_') {
                upper = true;
            } else {
                out.append(upper ? Character.toUpperCase(c) : Character.toLowerCase(c));
                upper = false;
            }
        }
        return out.toString();
    }

    /** "unitDelay" gives "unit_delay". */
    public static String camelCaseToLowerCase(String text) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (Character.isUpperCase(c) && i > 0 && text.charAt(i - 1) != '_') {
                out.append('_');
            }
            out.append(Character.toLowerCase(c));
        }
        return out.toString();
    }

    /** The text with its HTML links replaced by their link text. */
    public static String stripLinks(String text) {
        return text == null ? null : text.replaceAll("(?is)<a\\s[^>]*>(.*?)</a>", "$1");
    }

    /** The text as HTML, broken into lines of at most the given number of characters. */
    public static String createWordWrappedHtml(String text, int width) {
        StringBuilder out = new StringBuilder("<html>");
        int lineLength = 0;
        for (String word : text.split(" ")) {
            if (lineLength > 0 && lineLength + word.length() + 1 > width) {
                out.append("<br>");
                lineLength = 0;
            } else if (lineLength > 0) {
                out.append(' ');
                lineLength++;
            }
            out.append(word.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
            lineLength += word.length();
        }
        return out.append("</html>").toString();
    }

    /** The text trimmed, with each run of whitespace made one space. */
    public static String normalizeSpace(String text) {
        return text == null ? null : text.trim().replaceAll("\\s+", " ");
    }

    public static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }

    /** An XSL fragment with its whitespace collapsed, optionally wrapped in a stylesheet. */
    public static String normalizeXsl(String xsl, boolean wrap) {
        String body = xsl.trim().replaceAll("\\s+", " ");
        return wrap ? "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
                + body + "</xsl:stylesheet>" : body;
    }

    /** The list field of a string list setting; the stand-in's list field has no delimiter setting, so it is handed back as it is. */
    public static com.mathworks.project.impl.settingsui.ListTextField configureForDelimiters(
            com.mathworks.project.impl.model.Param param, com.mathworks.project.impl.settingsui.ListTextField field) {
        return field;
    }

    public static String listToDelimitedString(List<?> list) {
        return listToDelimitedString(list, ",");
    }

    public static String listToDelimitedString(List<?> list, String delimiter) {
        StringBuilder out = new StringBuilder();
        for (Object item : list) {
            if (out.length() > 0) {
                out.append(delimiter);
            }
            out.append(item);
        }
        return out.toString();
    }

    public static boolean isNullOrEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
