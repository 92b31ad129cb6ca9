/*
 * Splits the text after a protocol into path, query parameters and target, and hands those three
 * parts to a subclass's buildUrl. By default the split is at the first ? or #; a subclass may pass
 * a different split pattern. The query string becomes an ordered map from name to a list of
 * decoded values, along with the delimiter the string used.
 */
package com.mathworks.html;

import com.mathworks.html.Url.QueryParameters;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

abstract class UrlPartParser<T> {
    /**
     * Matches from the first ? or # to the end.
     */
    private static final Pattern PARAM_AND_TARGET_PATTERN = Pattern.compile("[?#].*");
    private static final Pattern QUERY_PARAM_DELIMITER_PATTERN = Pattern.compile("[;&]");

    private final Pattern fParamAndTargetPattern;

    protected UrlPartParser() {
        this(PARAM_AND_TARGET_PATTERN);
    }

    protected UrlPartParser(final Pattern paramAndTargetPattern) {
        fParamAndTargetPattern = paramAndTargetPattern;
    }

    /**
     * "a.com/p?x=1#t" gives path "a.com/p" and the tail "?x=1#t".
     */
    T parseUrlParts(final String urlParts) throws MalformedURLException {
        final Matcher matcher = fParamAndTargetPattern.matcher(urlParts);
        if (matcher.find()) {
            return buildUrl(urlParts.substring(0, matcher.start()), matcher.group());
        } else {
            // With no tail, the parameters are empty and the target is null.
            return buildUrl(urlParts, QueryParameters.emptyParams(), null);
        }
    }

    /**
     * Both split patterns start their match with ? or #, so the tail always begins with one of the
     * two switch cases.
     */
    private T buildUrl(final String path, final String paramAndTarget) throws MalformedURLException {
        QueryParameters queryParameters = QueryParameters.emptyParams();
        String target = null;

        switch (paramAndTarget.charAt(0)) {
            case '?':
                // Trailing empty strings are dropped by split, so "?x=1#" gives a null target, and
                // "?#t" gives no parameters and target "t".
                final String[] queryParts = paramAndTarget.substring(1).split("#");
                queryParameters = parseParameters(queryParts[0]);
                target = queryParts.length > 1 ? queryParts[1] : null;
                break;

            case '#':
                // "#top" gives target "top" and empty parameters.
                target = paramAndTarget.substring(1);
                break;
        }

        return buildUrl(path, queryParameters, target);
    }

    protected abstract T buildUrl(String basePath, QueryParameters params, String target) throws MalformedURLException;

    /**
     * The first delimiter found sets the separator, and any later '&' forces '&', so ';' is kept
     * only when every delimiter is ';': "a=1;b=2" keeps ';', "a=1;b=2&c=3" gives '&'. A null or
     * delimiter-free string keeps '&'.
     */
    static QueryParameters parseParameters(final String queryString) {
        final Map<String, List<String>> result = new LinkedHashMap<String, List<String>>();
        char paramDelimiter = '&';

        if (queryString != null) {
            final Matcher matcher = QUERY_PARAM_DELIMITER_PATTERN.matcher(queryString);
            final List<String> paramDefs = new ArrayList<String>();
            int previousStart = 0;

            if (matcher.find()) {
                paramDefs.add(queryString.substring(previousStart, matcher.start()));
                paramDelimiter = matcher.group().charAt(0);
                previousStart = matcher.end();
            }

            while (matcher.find()) {
                paramDefs.add(queryString.substring(previousStart, matcher.start()));
                final char delimiter = matcher.group().charAt(0);
                if (delimiter == '&') {
                    paramDelimiter = '&';
                }
                previousStart = matcher.end();
            }
            // A trailing delimiter, as in "a=1&", adds no empty final entry, but an empty middle
            // entry, as in "a&&b", is kept.
            if (queryString.length() > previousStart) {
                paramDefs.add(queryString.substring(previousStart));
            }

            parseParamDefsToMap(result, paramDefs);
        }
        return new QueryParameters(result, paramDelimiter);
    }

    private static void parseParamDefsToMap(final Map<String, List<String>> params, final List<String> paramDefs) {
        for (final String paramDef : paramDefs) {
            // The limit of 2 keeps later '=' signs in the value, so "a=b=c" gives key "a" and
            // value "b=c"; "flag" gets a key with no values.
            final String[] parts = paramDef.split("=", 2);
            final String key = decodeParameterString(parts[0]);
            if (parts.length > 1) {
                final String value = decodeParameterString(parts[1]);
                UrlParser.addParameter(params, key, value);
            } else {
                UrlParser.addParameter(params, key);
            }
        }
    }

    // If the string cannot be decoded as UTF-8, the value is used as is.
    private static String decodeParameterString(final String string) {
        try {
            // URLDecoder turns '+' into a space and throws IllegalArgumentException on bad escapes
            // such as "%zz", which the Throwable branch catches.
            return URLDecoder.decode(string, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            assert false : "UTF-8 should be supported as a URL encoding character set.";
            return string;
        } catch (Throwable t) {
            return string;
        }
    }
}
