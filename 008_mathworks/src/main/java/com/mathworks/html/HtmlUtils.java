package com.mathworks.html;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Helpers of the browser API: whether a text is a URL, and a file's canonical form.
 */
final class HtmlUtils {

    private HtmlUtils() {
    }

    /** True for a text Java reads as a URL of a protocol it knows (file:, http:, jar:, ...). */
    static boolean isValidUrl(final String url) {
        try {
            new URL(url);
            return true;
        } catch (MalformedURLException e) {
            return false;
        }
    }

    /** The file's canonical form, else its absolute one. */
    static File getCanonicalFile(final File file) {
        try {
            return file.getCanonicalFile();
        } catch (IOException e) {
            return file.getAbsoluteFile();
        }
    }
}
