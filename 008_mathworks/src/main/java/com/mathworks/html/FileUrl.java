package com.mathworks.html;

import java.io.File;
import java.io.FileFilter;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Represents a url that points to a file on the local file system.
 * The url will always be absolute.
 */
public class FileUrl extends CloneableUrl<FileUrl> {
    private final File fFile;
    private final String fBaseUrl;

    /**
     * Decides in append whether a joined path names an existing file. By default this is
     * File.exists().
     */
    private static FileFilter sExistenceRules = new DefaultFileExistenceRules();

    /**
     * Constructs a url that points to the given file.
     * @param file The file that this url represents.
     */
    public FileUrl(final File file) {
        this(file, Collections.<String, List<String>>emptyMap(), null);
    }

    /**
     * Constructs a url that points to the given file with the given parameters and target.
     * @param file The file that this url represents.
     * @param parameters A map of the parameters found in a query string.
     * @param target The target that part of an html page that this url links to.
     */
    public FileUrl(final File file, final Map<String, List<String>> parameters, final String target) {
        this(file, new QueryParameters(parameters), target);
    }

    FileUrl(final File file, final QueryParameters parameters, final String target) {
        super(parameters, target);
        // The base url and the equality check both come from this stored file, not from the
        // argument as given.
        fFile = HtmlUtils.getCanonicalFile(file);
        fBaseUrl = createBaseUrl(fFile);
    }

    public FileUrl(final URL url) {
        // The URL's query and reference become this url's parameters and target.
        this(getFileFromURL(url), UrlPartParser.parseParameters(url.getQuery()), url.getRef());
    }

    private static File getFileFromURL(final URL url) {
        // Only "file" URLs are accepted; any other protocol throws IllegalArgumentException.
        if (url.getProtocol().equals("file")) {
            try {
                final URI uri = url.toURI();
                return new File(new URI(uri.getScheme(), uri.getAuthority(), uri.getPath(), null, null));
            } catch (URISyntaxException e) {
                // When the URL is not a valid URI, for example because it contains unescaped
                // spaces, its raw path is used instead.
                return new File(url.getPath());
            }
        }
        throw new IllegalArgumentException("URL " + url + " does not represent a file.");
    }

    /**
     * Get the file this Url represents.
     * @return the file this Url represents.
     */
    public File getFile() {
        return fFile;
    }

    @Override
    public UrlType getType() {
        return UrlType.FILE;
    }

    /**
     * Get the protocol of the url.
     * @return The string "file"
     */
    public String getProtocol() {
        return "file";
    }

    public String getBaseUrl() {
        return fBaseUrl;
    }

    private static String createBaseUrl(final File file) {
        String encodedPath = file.getAbsolutePath().replaceAll("\\\\", "/");
        encodedPath = EncodingUtils.encodeBaseUrl(encodedPath);
        encodedPath = encodedPath.replaceFirst("^/(?!/)", "");
        return "file:///" + encodedPath;
    }

    @Override
    public void accept(final UrlVisitor visitor) {
        visitor.visitFileUrl(this);
    }

    /**
     * Joins the parts as path segments under this file. If that file exists, the result keeps this
     * url's parameters and target. Otherwise the last part is parsed for a query and a fragment;
     * if it is malformed, this url is returned unchanged. With no parts, also returns this.
     */
    @Override
    protected CloneableUrl<FileUrl> append(final String... parts) {
        if (parts.length == 0) {
            return this;
        }
        File dir = getFile();

        for (int i = 0; i < parts.length-1; ++i) {
            final String part = correctSlashes(parts[i]);
            dir = new File(dir, part);
        }

        final String lastPart = correctSlashes(parts[parts.length-1]);
        final File file = new File(dir, lastPart);
        if (fileExists(file)) {
            return new FileUrl(file, getParameters(), getTarget());
        }

        // Can't find a file, try and parse the url parts:
        try {
            return (CloneableUrl<FileUrl>) new FileUrlParser(dir).parseUrlParts(lastPart);
        } catch (MalformedURLException e) {
            return this;
        }
    }

    /**
     * Turns both kinds of slash into the platform separator, so parts written with either one
     * resolve.
     */
    private static String correctSlashes(final String path) {
        if (File.separatorChar == '\\') {
            return path.replace('/', '\\');
        }
        return path.replace('\\', '/');
    }

    private static class FileUrlParser extends UrlPartParser<FileUrl> {
        private final File iDir;

        private FileUrlParser(final File dir) {
            iDir = dir;
        }

        @Override
        protected FileUrl buildUrl(final String path, final QueryParameters parameters, final String target) {
            File file = new File(iDir, path);
            return new FileUrl(file, parameters, target);
        }
    }

    @Override
    protected FileUrl createModifiedCopy(final QueryParameters newParams, final String newTarget) {
        return new FileUrl(fFile, newParams, newTarget);
    }

    @Override
    public UrlBuilder<FileUrl> toUrlBuilder() {
        return new UrlBuilder<FileUrl>(this);
    }

    @Override
    protected Object[] getBaseUrlComparisonItems() {
        // Only the file takes part in the base url comparison.
        return new Object[] { fFile };
    }

    private static boolean fileExists(final File file) {
        return sExistenceRules.accept(file);
    }

    private static class DefaultFileExistenceRules implements FileFilter {
        @Override
        public boolean accept(final File pathname) {
            return pathname.exists();
        }
    }

    private static void setFileExistenceRules(final FileFilter existenceRules) {
        sExistenceRules = (existenceRules == null) ? new DefaultFileExistenceRules() : existenceRules;
    }
}
