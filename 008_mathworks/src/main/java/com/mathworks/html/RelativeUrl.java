/*
 * Holds a relative URL made of a path, ordered query parameters and an optional target.
 * Backslashes in the path become forward slashes. Parameters are copied into a LinkedHashMap, so
 * their insertion order survives. fromString parses through UrlPartParser; if parsing throws
 * MalformedURLException, it keeps the whole input as the path with no parameters and a null
 * target. Equality and hashing use the string from Url.assembleUrl, so two instances built
 * differently but assembling to the same text are equal.
 */
package com.mathworks.html;

import java.net.MalformedURLException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RelativeUrl {

    private final String fRelativePath;
    private final Map<String, List<String>> fParameters = new LinkedHashMap<String, List<String>>();
    private final String fTarget;

    public RelativeUrl(final String relativePath,
                       final Map<String, List<String>> parameters,
                       final String target){
        this(relativePath, new Url.QueryParameters(parameters), target);
    }
    
    RelativeUrl(final String relativePath,
                final Url.QueryParameters parameters,
                final String target){
        // For example, "docs\\help\\a.html" is stored as "docs/help/a.html". A null path throws
        // NullPointerException here.
        fRelativePath = relativePath.replace('\\', '/');
        fParameters.putAll(parameters.getParameterMap());
        fTarget = target;
    }

    public static RelativeUrl fromString(final String url) {
        final UrlPartParser<RelativeUrl> urlParser = new UrlPartParser<RelativeUrl>() {
            @Override
            protected RelativeUrl buildUrl(final String relativePath,
                                           final Url.QueryParameters parameters,
                                           final String target) {
                return new RelativeUrl(relativePath, parameters, target);
            }};
        try {
            return urlParser.parseUrlParts(url);
        } catch (MalformedURLException e) {
            // This fallback still passes through the constructor, so backslashes in the raw input
            // are converted too.
            return new RelativeUrl(url, Collections.<String, List<String>>emptyMap(), null);
        }
    }

    public String getRelativePath() {
        // Everything from the first semicolon on is dropped, so "page.html;x=1" gives "page.html".
        // toString still includes the suffix.
        return fRelativePath.replaceFirst(";.*", "");
    }

    public Map<String, List<String>> getParameters() {
        // The view cannot be modified, but the lists inside it are the stored lists themselves.
        return Collections.unmodifiableMap(fParameters);
    }

    public String getTarget() {
        return fTarget;
    }

    @Override
    public String toString() {
        return Url.assembleUrl(fRelativePath, fParameters, fTarget);
    }

    @Override
    public int hashCode() {
        // This is consistent with equals, since both rely on the same assembled string.
        return toString().hashCode();
    }

    @Override
    public boolean equals(final Object other) {
        if (other == null) {
            return false;
        }
        else if (other == this) {
            return true;
        }
        else {
            return other instanceof RelativeUrl &&
                other.toString().equals(this.toString());
        }
    }
}
