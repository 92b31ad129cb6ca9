/*
 * Static helpers that build HTML strings. wrapInTag puts matching open and close tags around a
 * value, optionally with attribute text inside the open tag. makePathLineWrappable lets long file
 * paths break at separators.
 */
package com.mathworks.toolbox.rptgenxmlcomp.gui.printable;

import java.io.File;

public class HTMLUtils {

    private HTMLUtils() {
    }

    static String wrapInTag(String value, String HTMLTag, String parameters) {
        // For example, wrapInTag("x", "tr", "class=\"a\"") gives <tr class="a" >x</tr>.
        return getOpenTag(HTMLTag + " " + parameters + " ") + value + getCloseTag(HTMLTag);
    }

    static String wrapInTag(String value, String HTMLTag) {
        return getOpenTag(HTMLTag) + value + getCloseTag(HTMLTag);
    }

    private static String getOpenTag(String tag) {
        return '<' + tag + '>';
    }

    private static String getCloseTag(String tag) {
        return "</" + tag + '>';
    }

    public static String makePathLineWrappable(String filePathString) {
        // replaceAll treats the separator as a regex, so a backslash is doubled. Each separator is
        // wrapped in an inline-block span.
        String pathSeparator = File.separator.replace("\\", "\\\\");
        return filePathString.replaceAll(pathSeparator, "<span style = 'display:inline-block;'>" + pathSeparator + "</span>");
    }
}
