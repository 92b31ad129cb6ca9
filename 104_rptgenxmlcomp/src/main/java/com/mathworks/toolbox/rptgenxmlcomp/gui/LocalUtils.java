/*
 * Static helpers for the GUI. They give the path of the java executable under the running JVM's
 * home, delete a folder recursively, take the first line of text, and wrap HTML highlighting
 * around a case-insensitive match.
 */
package com.mathworks.toolbox.rptgenxmlcomp.gui;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LocalUtils {

    /**
     * Cached by getJavaLocation; the synchronized accessor keeps concurrent first calls from
     * racing on this field.
     */
    private static String sJavaLocation = null;

    private LocalUtils() {
        // Only static methods.
    }

    public static synchronized String getJavaLocation() {
        if (sJavaLocation == null) {
            File dir = new File(System.getProperty("java.home"));
            // For example, a java.home of /opt/jre gives /opt/jre/bin/java. No executable suffix
            // is added.
            sJavaLocation = new File(dir + java.io.File.separator + "bin" + File.separator + "java").getPath();
        }
        return sJavaLocation;
    }


    /**
     * Deletes all files and subdirectories under dir, and then dir itself.
     * If a deletion fails, the method stops attempting to delete and returns false.
     *
     * @return true if all deletions were successful.
     */
    public static boolean deleteFolder(File dir) {
        if (dir.exists() && dir.isDirectory()) {
            // Children are removed before the directory itself, because a directory must be empty
            // before it can be deleted.
            for (String child : dir.list()) {
                boolean success;
                File childFile = new File(dir, child);
                if (childFile.isDirectory()) {
                    success = deleteFolder(childFile);
                } else {
                    success = childFile.delete();
                }
                if (!success) {
                    return false;
                }
            }
        }
        // Also reached for a plain file or a missing path; a missing path makes delete return
        // false.
        return dir.delete();
    }

    public static String getFirstLine(String str) {
        // Each character of the platform separator counts on its own, so with \r\n the earliest \r
        // or \n ends the line; for example, a\nb yields a.
        final char[] lineSeparators = System.getProperty("line.separator").toCharArray();
        int firstSeparator = Integer.MAX_VALUE;
        for (char separator : lineSeparators) {
            int thisSeparator = str.indexOf(separator);
            if (thisSeparator != -1) {
                firstSeparator = Math.min(firstSeparator, thisSeparator);
            }
        }
        // When no separator is found, the string is returned whole.
        if (firstSeparator != Integer.MAX_VALUE) {
            str = str.substring(0, firstSeparator);
        }
        return str;
    }

    public static String highlightStringHTML(String regex, String str) {
        String strLower = str.toLowerCase();
        String regexLower = regex.toLowerCase();

        // The regex argument is matched as plain text, ignoring case, not as a pattern.
        int index = strLower.indexOf(regexLower);
        if (index < 0) {
            return str;
        }

        // Takes the original-case text at the first match and highlights only exact-case copies of
        // it. For example, searching ab in xABy ab picks AB and leaves the later ab plain.
        String substr = str.substring(index, index + regex.length());
        String highlighted = "<span style=\"background-color:#0000FF; color:#FFFFFF\">" + escapeHTML(substr) + "</span>";
        // Pattern.quote makes the substring literal, so characters like . or ( match themselves.
        Matcher matcher = Pattern.compile(Pattern.quote(substr)).matcher(str);
        StringBuilder sb = new StringBuilder();
        int last = 0;
        while (matcher.find()) {
            // Escapes the text between matches, so only the inserted span tags act as HTML.
            sb.append(escapeHTML(str.substring(last, matcher.start()))).append(highlighted);
            last = matcher.end();
        }
        sb.append(escapeHTML(str.substring(last)));
        str = sb.toString();

        return "<html><body>" + str + "</body></html>";
    }

    private static String escapeHTML(String text) {
        // The ampersand is replaced first, so the ampersands of the entities added after it are
        // not escaped a second time.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
