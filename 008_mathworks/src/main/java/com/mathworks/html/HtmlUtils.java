package com.mathworks.html;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers of the browser API: whether a text is a URL, a file's canonical form, a page's charset.
 */
public final class HtmlUtils {

    private static final Pattern META_CHARSET = Pattern.compile(
            "<meta\\b[^>]*?charset\\s*=\\s*[\"']?([\\w.:-]+)", Pattern.CASE_INSENSITIVE);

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

    /** The charset a page's meta tag declares, or null when it declares none Java knows. */
    static Charset getCharsetFromHtml(final String htmlText) {
        Matcher matcher = META_CHARSET.matcher(htmlText);
        if (matcher.find() && Charset.isSupported(matcher.group(1))) {
            return Charset.forName(matcher.group(1));
        }
        return null;
    }

    /**
     * A text that names an existing local file becomes that file's URL; any other text (a URL, a
     * page title) is kept, and null becomes an empty string.
     */
    public static String correctUrl(final String url) {
        if (url == null) {
            return "";
        }
        if (!isValidUrl(url) && new File(url).isFile()) {
            return new FileUrl(getCanonicalFile(new File(url))).toString();
        }
        return url;
    }

    static Charset getDefaultCharset() {
        return Charset.defaultCharset();
    }
}
