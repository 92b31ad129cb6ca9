package com.mathworks.html;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <p>
 * A support class for formatting URLs found in the wild. It attempts to
 * discern whether a stand-alone string is supposed to be a URL or a file
 * name based on a heuristic.
 * </p>
 * <p>
 * In general, it tries to turn a string that could be a file name into a proper URL. For example,
 * if a file existed at C:\Path\file.html, then this formatter will convert that file:
 * <ul><li><em>input</em>: "C:\Path\file.html" <em>output</em>: "file:///C:/Path/file.html"</li>
 * <li><em>input</em>: "C:\Path\file.html#hash" <em>output</em>: "file:///C:/Path/file.html#hash"</li></ul>
 * </p>
 *
 */
public class UrlFormatter {
    /**
     * Group 1 takes everything up to the first '#' or '?', and group 2 takes the rest.
     * "a.html?x=1#h" gives "a.html" and "?x=1#h". Since '.' does not match line terminators, a
     * string with an inner newline does not match.
     */
    private static final Pattern URL_ANCHOR_PATTERN = Pattern.compile("^(.*?)([#?].*)?$");
    private static final Pattern UNC_URL_PATTERN = Pattern.compile("file:/*(//\\w[^:].*)$");

    /**
     * Formats a url as described in the class javadoc.
     *
     * @param urlString - a url to be formatted
     * @return the formatted url
     */
    public String formatUrl(final String urlString) {
        // Perform any special error handling first, because we may
        // want to recognize the URL string even if it's not well-formed.
        if (!HtmlUtils.isValidUrl(urlString)) {
            // The whole string is treated as the file name, including any '#' or '?'. These are
            // escaped later in convertToFileUrl.
            if (fileExists(urlString)) {
                return convertToFileUrl(urlString);
            }
        }

        // Break the URL into pieces, handling the base URL and the
        // hash separately.

        final String[] pieces = splitUrl(urlString);
        String base = pieces[0];
        // When present, the second piece still starts with its '#' or '?'.
        final String hash = pieces.length > 1 ? pieces[1] : null;

        // Make needed fixes to the base URL
        base = resolveBaseUrl(base);

        // The query or fragment is re-appended unchanged after the base has been fixed.
        if (hash != null) {
            base += hash;
        }

        return base;
    }

    /*
     *  Performs additional work on a base path of a URL's path part.
     *
     *  If the path is actually file or folder name, we should
     *  convert it into a file URL without any fragment identifiers.
     */
    private String resolveBaseUrl(final String path) {
        if (!HtmlUtils.isValidUrl(path)) {
            // Decoding is used only for the existence and drive-letter checks. The undecoded path
            // is what gets converted.
            final String decodedPath = !EncodingUtils.needsDecoding(path) ? path :
                    EncodingUtils.decodeUrl(path);

             /*
              * Convert paths that (a) name an existing file or folder
              * or (b) bear a Windows-style drive letter.
              */
            if (fileExists(decodedPath) || isFilePathWithDriveLetter(decodedPath)) {
                // Paths with a drive letter are converted even when no such file exists.
                return convertToFileUrl(path);
            }
        } else {
            // On Windows, file URLs in UNC style notation that point at an
            // existing file should also be converted.
            if (File.separator.equals("\\")) {
                final String decodedPath = !EncodingUtils.needsDecoding(path) ? path :
                        EncodingUtils.decodeUrl(path);
                final Matcher matcher = UNC_URL_PATTERN.matcher(decodedPath);

                if (matcher.find()) {
                    final String f = matcher.group(1);

                    if (fileExists(f)) {
                        return convertToFileUrl(f);
                    }
                }
            }
        }

        return path;
    }

    // Converts a file path into a URL in the form of file:///ROOT/DIR/FILE.
    static private String convertToFileUrl(final String filename) {
        String url = "file:///" + filename.replaceAll("\\\\", "/");
        if (EncodingUtils.needsEncoding(url)) {
            url = EncodingUtils.encodeUrl(url);
        }

        // Replace character # with %23
        url = url.replaceAll("#", "%23");
        return url;
    }

    // Splits the url into the base file URL and the hash part. The 1st element in
    // the returned array is the base URL. The 2nd element is the hash part (if any).
    static private String[] splitUrl(final String url) {
        final Matcher matcher = URL_ANCHOR_PATTERN.matcher(url);

        if (!matcher.find()) {
            return new String[]{url};
        }

        final String urlPart = matcher.group(1);
        final String anchorPart = matcher.group(2);

        return anchorPart == null ? new String[]{urlPart}
                : new String[]{urlPart, anchorPart};
    }

    /**
     * Indicates whether or not the path denotes a file or folder that
     * exists at the time this method is invoked.
     * @param path the path directing to either a file or folder
     * @return true if the file exists at the instant that this method is invoked
     */
    protected boolean fileExists(final String path) {
        return new File(path).exists();
    }

    private static boolean isFilePathWithDriveLetter(final String path) {
        // Matches any single letter followed by a colon, such as "c:" or "x:abc".
        return (path.matches("^[a-zA-Z]:.*$"));
    }

}
