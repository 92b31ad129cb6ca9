package com.mathworks.html;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A location a browser shows: a base (a file, a web address or a custom protocol's command), its
 * query parameters and its target (the part after "#"). Urls are immutable; a UrlBuilder makes
 * changed copies.
 */
public abstract class Url {

    /** The kinds of Url. */
    public enum UrlType {
        FILE,
        WEB,
        CUSTOM_PROTOCOL
    }

    /** The parts of a Url that a UrlBuilder can take from another one. */
    public enum UrlPart {
        BASE,
        QUERYSTRING,
        TARGET
    }

    /** The query parameters of a Url, in order, each name with its values, and their separator. */
    public static class QueryParameters {
        private static final QueryParameters EMPTY = new QueryParameters(Collections.<String, List<String>>emptyMap());

        private final Map<String, List<String>> fParameters;
        private final char fSeparator;

        public QueryParameters(final Map<String, List<String>> parameters) {
            this(parameters, '&');
        }

        public QueryParameters(final Map<String, List<String>> parameters, final char separator) {
            Map<String, List<String>> copy = new LinkedHashMap<String, List<String>>();
            for (Map.Entry<String, List<String>> parameter : parameters.entrySet()) {
                copy.put(parameter.getKey(), Collections.unmodifiableList(new ArrayList<String>(parameter.getValue())));
            }
            fParameters = Collections.unmodifiableMap(copy);
            fSeparator = separator;
        }

        public static QueryParameters emptyParams() {
            return EMPTY;
        }

        public Map<String, List<String>> getParameterMap() {
            return fParameters;
        }

        public char getSeparator() {
            return fSeparator;
        }

        /** "?name=value&name2" with names and values encoded, or "" without parameters. */
        public String toQueryString() {
            StringBuilder query = new StringBuilder();
            for (Map.Entry<String, List<String>> parameter : fParameters.entrySet()) {
                List<String> values = parameter.getValue();
                if (values.isEmpty()) {
                    query.append(query.length() == 0 ? '?' : fSeparator).append(encode(parameter.getKey()));
                }
                for (String value : values) {
                    query.append(query.length() == 0 ? '?' : fSeparator).append(encode(parameter.getKey()));
                    if (value != null) {
                        query.append('=').append(encode(value));
                    }
                }
            }
            return query.toString();
        }

        private static String encode(final String text) {
            try {
                return URLEncoder.encode(text, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                return text;
            }
        }

        @Override
        public boolean equals(final Object obj) {
            return obj instanceof QueryParameters && fParameters.equals(((QueryParameters) obj).fParameters);
        }

        @Override
        public int hashCode() {
            return fParameters.hashCode();
        }
    }

    private final QueryParameters fParameters;
    private final String fTarget;

    Url(final QueryParameters parameters, final String target) {
        fParameters = parameters;
        fTarget = target;
    }

    /** The Url of the text: a web address, a file's URL or path, or a custom protocol's. */
    public static Url parse(final String url) throws MalformedURLException {
        return UrlParser.parse(url);
    }

    /** As parse, or null where the text is no Url. */
    public static Url parseSilently(final String url) {
        try {
            return parse(url);
        } catch (MalformedURLException e) {
            return null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public Map<String, List<String>> getParameters() {
        return fParameters.getParameterMap();
    }

    QueryParameters getQueryParameters() {
        return fParameters;
    }

    public char getQueryParameterSeparator() {
        return fParameters.getSeparator();
    }

    public String getTarget() {
        return fTarget;
    }

    public abstract UrlType getType();

    public abstract String getProtocol();

    /** The Url without its query parameters and target. */
    public abstract String getBaseUrl();

    public abstract void accept(UrlVisitor visitor);

    public abstract UrlBuilder<? extends Url> toUrlBuilder();

    /** What makes two bases the same location. */
    protected abstract Object[] getBaseUrlComparisonItems();

    @Override
    public String toString() {
        return getBaseUrl() + fParameters.toQueryString() + (fTarget == null ? "" : "#" + fTarget);
    }

    /** The base, then "?" and the parameters (joined by "&"), then "#" and the target. */
    static String assembleUrl(final String base, final Map<String, List<String>> parameters, final String target) {
        return base + new QueryParameters(parameters).toQueryString() + (target == null ? "" : "#" + target);
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        Url other = (Url) obj;
        return Arrays.equals(getBaseUrlComparisonItems(), other.getBaseUrlComparisonItems())
            && fParameters.equals(other.fParameters)
            && (fTarget == null ? other.fTarget == null : fTarget.equals(other.fTarget));
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(getBaseUrlComparisonItems()) * 31 + fParameters.hashCode();
    }
}
