/*
 * Turns java.net.URL objects and raw strings into Url objects or UrlBuilders. A string first has
 * numeric character entities resolved, then a bare localhost address gets an http prefix, and the
 * text is split into protocol, slashes and remainder. A file, web or custom-protocol parser is
 * chosen from the protocol and builds the result. Text with no protocol is treated as a file if
 * the replaceable existence rules in sExistenceRules accept it; otherwise its base is classed by
 * shape. The static addParameter helpers merge values into ordered multi-valued maps and are
 * shared with UrlBuilder and UrlPartParser.
 */
package com.mathworks.html;

import com.mathworks.html.Url.QueryParameters;

import java.io.File;
import java.io.FileFilter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class UrlParser {
    /**
     * Matches "&#65;" and "&#x41;". In the hex form, the digits 0-9 and the letters A-F in either
     * case are matched.
     */
    private static final Pattern ENTITY_PATTERN = Pattern.compile("&#(x?)((?<=x)[0-9a-fA-F]+|\\d+);");
    private static final Pattern URL_PARTS_PATTERN = Pattern.compile("\\A([a-zA-Z0-9:]{2,}):(/*)(.*)\\Z");
    /**
     * Query or target is split off only when everything before the first ? or # is word characters
     * or dots: "app.page?x=1" splits at '?', but "a/b?x=1" does not split and the whole text stays
     * the path.
     */
    private static final Pattern CUSTOM_PROTOCOL_PARAM_AND_TARGET_PATTERN = Pattern.compile("(?<=^[\\w.]+)[?#].*");
    /**
     * All alternatives are anchored at the start. A leading '/', a leading drive letter with a
     * separator, or a leading double backslash counts as a file.
     */
    private static final Pattern INFER_FILE_PATTERN = Pattern.compile("^(?:/|[a-zA-Z]:[\\\\/]|\\\\\\\\)");
    /**
     * Text with no slash before a dot and two or more letters, followed by a slash or the end:
     * "example.com/page" matches, "foo/bar.com" does not.
     */
    private static final Pattern INFER_HTTP_PATTERN = Pattern.compile("^[^/]+\\.[a-zA-Z]{2,}(/|$)");
    /**
     * "localhost", "localhost/x" and "localhost:8080/x" match; "localhostfoo" does not.
     */
    private static final Pattern INFER_LOCALHOST_PATTERN = Pattern.compile("^localhost(:\\d+)?(/|$)");
    /**
     * A drive letter must be followed by a separator: "C:\x" and "C:/x" match, "C:x" does not.
     */
    private static final Pattern WINDOWS_DRIVE_LETTER_PATTERN = Pattern.compile("^[a-zA-Z]:[\\\\/].*");

    private UrlParser() {
    }

    /**
     * Protocols other than file and the web set fail with IllegalArgumentException, not
     * MalformedURLException.
     */
    static Url parse(final URL url) {
        final String protocol = url.getProtocol();
        if (protocol.equals("file")) {
            return new FileUrl(url);
        }
        if (WebUrl.WEB_URL_PROTOCOLS.contains(protocol)) {
            return new WebUrl(url);
        }

        throw new IllegalArgumentException("Cannot map URL " + url + " to a Url object.");
    }

    static Url parse(final String string) throws MalformedURLException {
        return parseToUrlBuilder(string).toUrl();
    }

    static UrlBuilder<? extends Url> parseToUrlBuilder(final String string) throws MalformedURLException {
        if (string == null) {
            throw new MalformedURLException("URL may not be null");
        }

        final String resolvedUrl = resolveCharacterEntities(string);
        // A null result means no protocol prefix matched, which sends the string to the file and
        // shape fallback.
        final UrlBuilder<? extends Url> urlBuilder = createUrlBuilder(resolvedUrl);
        // The no-protocol fallback receives the string with entities resolved.
        return urlBuilder == null ? handleUrlWithoutProtocol(resolvedUrl) : urlBuilder;
    }

    private static UrlBuilder<? extends Url> createUrlBuilder(String urlString) throws MalformedURLException {
        final Matcher localhost = INFER_LOCALHOST_PATTERN.matcher(urlString);
        // Without the prefix, "localhost:8080/x" would match URL_PARTS_PATTERN with "localhost" as
        // a custom protocol and "8080/x" as the remainder.
        if (localhost.find()) {
            // If it is some kind of localhost url, prepend http as it is the only reasonable thing to do.
            urlString = "http://" + urlString;
        }

        final Matcher matcher = URL_PARTS_PATTERN.matcher(urlString);
        if (matcher.find()) {
            String protocol = matcher.group(1);
            String slashes = matcher.group(2);
            String urlParts = matcher.group(3);
            if (protocol.equals("file") && urlParts.startsWith("about:")) {
                // Special handling of a file url wrapping an "about:" url: treat it
                // as an "about" url instead.
                protocol = "about";
                slashes = ""; // a single colon is used on about: protocol.
                urlParts = urlParts.substring("about:".length());
            }

            final UrlPartParser<? extends Url> parser = getUrlPartParser(protocol, slashes);
            Url parsedUrl = parser.parseUrlParts(urlParts);

            return parsedUrl == null ? null : parsedUrl.toUrlBuilder();
        }

        return null;
    }

    /**
     * The file protocol is checked first and then the web set; any other protocol, such as
     * "mailto", gets the custom parser.
     */
    private static UrlPartParser<? extends Url> getUrlPartParser(final String protocol, final String slashes) {
        if (protocol.equals("file")) {
            return new FileUrlParser();
        }

        if (WebUrl.WEB_URL_PROTOCOLS.contains(protocol)) {
            return new WebUrlParser(protocol, slashes);
        }

        return new CustomProtocolUrlParser(protocol, slashes);
    }

    /**
     * The protocol and slash run are kept so the rebuilt string repeats the slashes exactly as
     * written.
     */
    private static class WebUrlParser extends UrlPartParser<WebUrl> {
        private final String iProtocol;
        private final String iSlashes;

        private WebUrlParser(final String protocol, final String slashes) {
            iProtocol = protocol;
            iSlashes = slashes;
        }

        @Override
        protected WebUrl buildUrl(final String path, final QueryParameters params, final String target)
                throws MalformedURLException {
            // At least *something* should be given as host.
            if (path.trim().isEmpty()) {
                throw new MalformedURLException("Url must specify a location.");
            }

            // Constructing the URL can also throw MalformedURLException for text that java.net.URL
            // rejects.
            return new WebUrl(new URL(iProtocol + ':' + iSlashes + path), params, target);
        }
    }

    private static class FileUrlParser extends UrlPartParser<FileUrl> {
        @Override
        protected FileUrl buildUrl(final String path, final QueryParameters params, final String target) {
            // Strip out a leading "localhost" from the file url.
            final File file = toFile(path.replaceFirst("^localhost", ""));
            return new FileUrl(file, params, target);
        }

        /**
         * All leading slashes were consumed into the slashes group, so the path arrives without
         * them.
         */
        private static File toFile(final String path) {
            if (File.separator.equals("\\")) {
                // On Windows:
                // (1) a path starting with a drive letter is used as is;
                // (2) otherwise the path is used as is if it names an existing file;
                // (3) otherwise it is treated as a UNC path.

                final String url = EncodingUtils.decodeBaseUrl(path);

                // Handle the (1) case
                if (WINDOWS_DRIVE_LETTER_PATTERN.matcher(url).matches()) {
                    // "C:/dir/a.html" is used unchanged.
                    return new File(url);
                } else {
                    // Handle the (2) case.
                    final File maybeItIsJustSomeFile = new File(url);
                    // The check goes through sExistenceRules, so replacing those rules changes
                    // which paths count as local.
                    if (fileExists(maybeItIsJustSomeFile))
                        return maybeItIsJustSomeFile;
                    else {

                        // Handle the (3) case.
                        return new File("//" + url);
                    }
                }
            } else {
                // On non-Windows the path is made absolute by prepending '/'.
                final String url = EncodingUtils.decodeBaseUrl("/" + path);
                // "home/u/a.html" becomes "/home/u/a.html".
                return new File(url);
            }
        }
    }

    /**
     * It uses the narrower split pattern, so a ? or # that follows a slash stays in the path.
     */
    private static class CustomProtocolUrlParser extends UrlPartParser<CustomProtocolUrl> {
        private final String iProtocol;
        private final String iSlashes;

        private CustomProtocolUrlParser(final String protocol, final String slashes) {
            super(CUSTOM_PROTOCOL_PARAM_AND_TARGET_PATTERN);
            iProtocol = protocol;
            iSlashes = slashes;
        }

        @Override
        protected CustomProtocolUrl buildUrl(final String path, final QueryParameters params, final String target) {
            // Only the base path is decoded here; parameter names and values were already decoded
            // by UrlPartParser.
            final String decodedBasePath = EncodingUtils.decodeBaseUrl(path);

            return new CustomProtocolUrl(iProtocol, iSlashes, decodedBasePath, params, target);
        }

    }

    /**
     * An existing file wins over any reading as a web address; otherwise query and target are
     * split off and the base is classified.
     */
    private static UrlBuilder<? extends Url> handleUrlWithoutProtocol(final String string) throws MalformedURLException {
        final File file = checkForFile(string);
        if (file != null) {
            return UrlBuilder.fromFile(file);
        }

        return new UrlBuilderParser().parseUrlParts(string);
    }

    private static class UrlBuilderParser extends UrlPartParser<UrlBuilder<? extends Url>> {
        @Override
        protected UrlBuilder<? extends Url> buildUrl(final String path, final QueryParameters params, final String target) throws MalformedURLException {
            // parseBaseUrl throws MalformedURLException when the base is neither an existing file
            // nor a recognisable file or host shape.
            final UrlBuilder<? extends Url> urlBuilder = UrlParser.parseBaseUrl(path).toUrlBuilder();
            // The parsed parameters replace, rather than merge with, any that the base already
            // had.
            urlBuilder.setParameters(params);
            urlBuilder.setTarget(target);

            return urlBuilder;
        }
    }

    /**
     * StringBuffer is used because Matcher.appendReplacement takes it; "a&#x2F;b" becomes "a/b".
     */
    private static String resolveCharacterEntities(final String string) {
        final Matcher matcher = ENTITY_PATTERN.matcher(string);
        final StringBuffer result = new StringBuffer();
        while (matcher.find()) {
            // Radix 16 for the "x" form, otherwise 10. "&#65;" gives 'A'. An entity that does not
            // name a valid code point is kept as written.
            String replacement;
            try {
                // A run of digits too large for an int throws NumberFormatException, so
                // "&#99999999999;" is left as written.
                final int codePoint = Integer.parseInt(matcher.group(2), matcher.group(1).equals("x") ? 16 : 10);
                replacement = Character.isValidCodePoint(codePoint) ? new String(Character.toChars(codePoint)) : matcher.group();
            } catch (NumberFormatException e) {
                replacement = matcher.group();
            }
            // quoteReplacement is needed because "&#36;" yields "$", which appendReplacement would
            // otherwise read as a group reference.
            matcher.appendReplacement(result, Matcher.quoteReplacement(replacement));
        }

        matcher.appendTail(result);
        return result.toString();
    }

    /**
     * An existing file on disk is tried before any guess based on the shape of the text.
     */
    static CloneableUrl<? extends Url> parseBaseUrl(final String baseUrl) throws MalformedURLException {
        File file = checkForFile(baseUrl);
        if (file != null) {
            return new FileUrl(file);
        }
        return inferUrlType(baseUrl);
    }

    /**
     * Percent escapes are decoded first, and on '/'-separator systems backslashes become slashes,
     * so "dir\a.html" is checked as "dir/a.html"; the converted File is returned.
     */
    private static File checkForFile(final String baseUrl) {
        String path = EncodingUtils.needsDecoding(baseUrl) ? EncodingUtils.decodeUrl(baseUrl) : baseUrl;

        if (File.separatorChar == '/') {
            // Convert Windows file separators to Unix file separators
            path = path.replace('\\', '/');
        }
        File file = new File(path);

        return fileExists(file) ? file : null;
    }

    private static boolean fileExists(File file) {
        return sExistenceRules.accept(file);
    }

    private static CloneableUrl<? extends Url> inferUrlType(final String baseUrlString) throws MalformedURLException {
        if (INFER_FILE_PATTERN.matcher(baseUrlString).find()) {
            return new FileUrl(new File(baseUrlString));
        }

        if (INFER_HTTP_PATTERN.matcher(baseUrlString).find()) {
            final URL url = new URL("http://" + baseUrlString);
            return new WebUrl(url);
        }

        throw new MalformedURLException("Could not convert " + baseUrlString + " to a Url object");
    }

    /**
     * Called with no values, it records the key with an empty value list.
     */
    static void addParameter(Map<String, List<String>> map, final String paramName, final String... paramValue) {
        addParameter(map, paramName, Arrays.asList(paramValue));
    }

    /**
     * Values are appended, so duplicates are kept: adding "1" and then "2" for "a" gives ["1",
     * "2"]; a new list is created only on the first add for a name.
     */
    static void addParameter(final Map<String, List<String>> map, final String paramName, final List<String> paramValue) {
        List<String> existingValue = map.get(paramName);
        if (existingValue == null) {
            existingValue = new LinkedList<String>();
            map.put(paramName, existingValue);
        }
        existingValue.addAll(paramValue);
    }

    static void addParameters(final Map<String, List<String>> map, final Map<String, List<String>> parameters) {
        for (final Map.Entry<String, List<String>> paramEntry : parameters.entrySet()) {
            addParameter(map, paramEntry.getKey(), paramEntry.getValue());
        }
    }

    private static class DefaultFileExistenceRules implements FileFilter {
        @Override
        public boolean accept(File pathname) {
            return pathname.exists();
        }

    }

    /**
     * Static and shared by every parse call in the process.
     */
    private static FileFilter sExistenceRules = new DefaultFileExistenceRules();

    private static void setFileExistenceRules(FileFilter existenceRules) {
        // Passing null restores the default rule that the path must exist.
        sExistenceRules = (existenceRules == null) ? new DefaultFileExistenceRules() : existenceRules;
    }
}
