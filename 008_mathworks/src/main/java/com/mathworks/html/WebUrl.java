package com.mathworks.html;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * A Url on the web (http, https, ftp): its base is the URL without query and target.
 */
public class WebUrl extends CloneableUrl<WebUrl> {

    public static final Set<String> WEB_URL_PROTOCOLS =
        Collections.unmodifiableSet(new HashSet<String>(Arrays.asList("http", "https", "ftp")));

    private final URL fBase;

    public WebUrl(final URL url) {
        this(url, UrlPartParser.parseParameters(url.getQuery()), url.getRef());
    }

    WebUrl(final URL url, final QueryParameters parameters, final String target) {
        super(parameters, target);
        fBase = stripQueryAndTarget(url);
    }

    private static URL stripQueryAndTarget(final URL url) {
        try {
            return new URL(url.getProtocol(), url.getHost(), url.getPort(), url.getPath());
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The whole Url, with its query and target, as a Java URL. */
    public URL toURL() {
        try {
            return new URL(toString());
        } catch (MalformedURLException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getHost() {
        return fBase.getHost();
    }

    public int getPort() {
        return fBase.getPort();
    }

    public String getPath() {
        return fBase.getPath();
    }

    @Override
    public UrlType getType() {
        return UrlType.WEB;
    }

    @Override
    public String getProtocol() {
        return fBase.getProtocol();
    }

    @Override
    public String getBaseUrl() {
        return fBase.toString();
    }

    @Override
    public void accept(final UrlVisitor visitor) {
        visitor.visitWebUrl(this);
    }

    /** The parts are appended to the path, one folder after the other. */
    @Override
    protected CloneableUrl<WebUrl> append(final String... parts) {
        StringBuilder path = new StringBuilder(fBase.getPath());
        for (String part : parts) {
            if (path.length() == 0 || path.charAt(path.length() - 1) != '/') {
                path.append('/');
            }
            path.append(part.startsWith("/") ? part.substring(1) : part);
        }
        try {
            return new WebUrl(new URL(fBase.getProtocol(), fBase.getHost(), fBase.getPort(), path.toString()),
                              getQueryParameters(), getTarget());
        } catch (MalformedURLException e) {
            return this;
        }
    }

    @Override
    protected WebUrl createModifiedCopy(final QueryParameters params, final String target) {
        return new WebUrl(fBase, params, target);
    }

    @Override
    public UrlBuilder<WebUrl> toUrlBuilder() {
        return new UrlBuilder<WebUrl>(this);
    }

    @Override
    protected Object[] getBaseUrlComparisonItems() {
        return new Object[] { fBase.toString() };
    }
}
