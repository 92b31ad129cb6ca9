package com.mathworks.html;

import com.mathworks.html.Url.QueryParameters;
import com.mathworks.html.Url.UrlPart;
import com.mathworks.html.Url.UrlType;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <p> UrlBuilder creates an object whose string value contains a URL that is <a href="Url.html#url-encoding">encoded</a> according to Url encoding rules.
 * Use it to ensure your urls conform to encoding rules or when modifying URLs.</p>
 *
 * <p> You can start from an existing URL or roll your own.</p>
 *
 * An example:
 * <pre>
 * // Create url from a file and append a couple of query parameters:
 * FileUrl url = UrlBuilder.fromFile(new File("/path/to/main.html")).addParameter("RESTORE_STATE", "old").addParameter("p", "value").toUrl()
 * </pre>
 *
 * @see CloneableUrl#toUrlBuilder()
 * @see UrlParser#parseToUrlBuilder(String)
 *
 */
public class UrlBuilder<T extends Url> {
    /**
     * The base url supplies the path and the Url type. This builder keeps the parameters and
     * target separately and hands them to the base only in toUrl.
     */
    private CloneableUrl<T> fBaseUrl;
    /**
     * A LinkedHashMap keeps parameter names in first-insertion order, so the query string lists
     * names in the order they were first added.
     */
    private final Map<String, List<String>> fParameters = new LinkedHashMap<String, List<String>>();
    /**
     * The separator is fixed at construction. No setter or rewrite changes it, so
     * setParameters(QueryParameters) does not adopt the separator of its argument.
     */
    private final char fQueryParamSeparator;
    private String fTarget;

    /**
     * Copies the parameters, separator and target from the base, so toUrl on a fresh builder
     * starts from the same values as the base.
     */
    public UrlBuilder(final CloneableUrl<T> baseUrl) {
        fBaseUrl = baseUrl;
        fParameters.putAll(baseUrl.getParameters());
        fQueryParamSeparator = baseUrl.getQueryParameterSeparator();
        fTarget = baseUrl.getTarget();
    }

    /**
     * Creates a builder that starts from a file path, converted to a url.
     *
     * @param file a File to be used as the basis for the new Url.
     * @return a UrlBuilder for a FileUrl for the given file.
     */
    public static UrlBuilder<FileUrl> fromFile(final File file) {
        return new FileUrl(file).toUrlBuilder();
    }

    /**
     * Creates a builder from a URL.
     *
     * @param url a URL to be used as the basis for the new Url.
     * @return a builder for creating a new url by modifying the base url
     * @see #fromUrl(Url)
     */
    public static UrlBuilder<? extends Url> fromURL(final URL url) {
        return UrlParser.parse(url).toUrlBuilder();
    }

    /**
     * Creates a builder from a string. The final result will be valid for UrlParser.parse()
     * (a MalformedURLException is thrown otherwise). Note that nulls are NOT acceptable inputs.
     *
     * @param urlBase the string to be converted to a Url. Must not be null.
     * @return a builder for creating a new url based on the given string
     * @see #fromUrl(Url)
     */
    public static UrlBuilder<? extends Url> fromString(final String urlBase) throws MalformedURLException {
        return UrlParser.parseToUrlBuilder(urlBase);
    }

    /**
     * Creates a builder from a Url.
     *
     * @param url the Url from which to build
     * @return a builder for a new url based on the given url
     * @see #fromString(String)
     */
    public static <T extends Url> UrlBuilder<T> fromUrl(final T url) {
        return UrlBuilderFactory.toUrlBuilder(url);
    }

    /**
     * Appends a new path to this URL. <strong>This approach is, in general, preferred over calling
     * builder.toString().append(path), because this will correctly handle relative URLs.</strong>
     *
     * @param relativePaths the relative path to be added
     * @return a builder with the new path appended
     */
    public UrlBuilder<T> append(final String... relativePaths) {
        // Paths may carry their own query or target. These are merged from the new base after the
        // append.
        fBaseUrl = fBaseUrl.append(relativePaths);
        // Parameters are added, not replaced. Existing x=[1] plus an appended "?x=2" gives x=[1,
        // 2].
        UrlParser.addParameters(fParameters, fBaseUrl.getParameters());
        // A target is overwritten only when the appended part brings one; otherwise the current
        // target stays.
        if (fBaseUrl.getTarget() != null) {
            setTarget(fBaseUrl.getTarget());
        }

        return this;
    }

    /**
     * Appends a new path and parameters to this URL. Relative URLs are handled correctly.
     *
     * @param relativeUrl the relative url to be added
     * @return a builder with the new path appended
     */
    public UrlBuilder<T> append(final RelativeUrl relativeUrl) {
        // Only the relative path goes to the base. The relative url's parameters and target are
        // applied to this builder below.
        fBaseUrl = fBaseUrl.append(relativeUrl.getRelativePath());
        UrlParser.addParameters(fParameters, relativeUrl.getParameters());
        if (relativeUrl.getTarget() != null) {
            setTarget(relativeUrl.getTarget());
        }

        return this;
    }

    /**
     * Removes the given parameter from this builder. If the parameter does not exist in this builder,
     * nothing happens.
     *
     * @param paramName the name of the query parameter to be removed
     * @return a builder that has had the query parameter removed
     */
    public UrlBuilder<T> removeParameter(final String paramName) {
        // Removes every value of the name at once.
        fParameters.remove(paramName);
        return this;
    }

    /**
     * Adds a new query parameter to the url. It may already exist in another form.
     *
     * @param paramName  the name of the query parameter to be added
     * @param paramValue the value of the query parameter to be added
     * @return a builder with the query parameter added
     */
    public UrlBuilder<T> addParameter(final String paramName, final String... paramValue) {
        return addParameter(paramName, Arrays.asList(paramValue));
    }

    /**
     * Adds a new query parameter to the url. It may already exist in another form.
     *
     * @param paramName  the name of the query parameter to be added
     * @param paramValue the value of the query parameter to be added
     * @return a builder with the query parameter added
     */
    public UrlBuilder<T> addParameter(final String paramName, final List<String> paramValue) {
        // Values are appended to any existing list. p=[a] followed by addParameter("p", "b") gives
        // p=[a, b]. A new name with no values is still added as a key with an empty list.
        UrlParser.addParameter(fParameters, paramName, paramValue);
        return this;
    }

    /**
     * Adds the given set of parameters to this builder.
     *
     * @param parameters a map of parameter name-to-value(s) to be added
     * @return a builder with the query parameters added
     */
    public UrlBuilder<T> addParameters(final Map<String, List<String>> parameters) {
        // addParameter always returns this, so the result is this builder. Entries are added in
        // the iteration order of the given map.
        UrlBuilder<T> builder = this;
        for (final Map.Entry<String, List<String>> parameter : parameters.entrySet()) {
            builder = addParameter(parameter.getKey(), parameter.getValue());
        }
        return builder;
    }

    /**
     * Set a query parameter to the given value. All other values of this parameter are removed.
     *
     * @param paramName  the name of the query parameter to be added
     * @param paramValue the value of the query parameter to be added
     * @return a builder with the query parameter added.
     */
    public UrlBuilder<T> setParameter(final String paramName, final String... paramValue) {
        return setParameter(paramName, Arrays.asList(paramValue));
    }

    /**
     * Set a query parameter to the given value. All other values of this parameter are removed.
     *
     * @param paramName  the name of the query parameter to be added
     * @param paramValue the value of the query parameter to be added
     * @return a builder with the query parameter added.
     */
    public UrlBuilder<T> setParameter(final String paramName, final List<String> paramValue) {
        // The values are copied into a builder-owned list, so later changes to the caller's list
        // do not reach this builder.
        fParameters.put(paramName, new ArrayList<String>(paramValue));
        return this;
    }

    /**
     * Sets the query parameters of the URL to exactly the given parameters. If a parameter had
     * other values, all of those are removed, leaving only the values provided in the current
     * call.
     *
     * @param params a non-null map from parameter name to values for this parameter. To set
     *               value of a parameter to null, add an actual key with an empty or null value.
     * @return a builder with the query parameters set
     */
    public UrlBuilder<T> setParameters(final Map<String, List<String>> params) {
        // Clears first, so names missing from params are dropped. The value lists are stored as
        // the map holds them, without the copy that setParameter makes.
        fParameters.clear();
        fParameters.putAll(params);
        return this;
    }

    /**
     * Takes only the parameter map. The separator inside params is ignored in favour of
     * fQueryParamSeparator.
     */
    UrlBuilder<T> setParameters(final QueryParameters params) {
        fParameters.clear();
        fParameters.putAll(params.getParameterMap());
        return this;
    }

    /**
     * Sets the target of the url to the value provided. If it is null, the target will be removed,
     * and the url will have no target.
     *
     * @param target the value to use for the target.
     * @return A builder with the target set.
     */
    public UrlBuilder<T> setTarget(final String target) {
        // A null target means the built url has no target.
        fTarget = target;
        return this;
    }

    /**
     * Rewrite this builder to be a Url equivalent to the provided url. This overwrites the base url,
     * query parameters, and target from the given Url object.
     *
     * @param url the url whose base url, query parameters, and target should be retained in this builder
     * @return a builder for the newly defined query string
     */
    public UrlBuilder<T> rewrite(final T url) {
        return rewrite(url, EnumSet.allOf(UrlPart.class));
    }

    /**
     * Rewrite part of this builder to be equivalent to the provided url. The parts of this builder which are
     * overwritten are specified in parts.
     *
     * @param url   the url whose parts should be retained in this builder
     * @param parts the specific portions of the url to overwrite in this UrlBuilder
     * @return a builder for the newly defined query string
     */
    public UrlBuilder<T> rewrite(final T url, final Set<UrlPart> parts) {
        // The url is turned into a builder so that one overload handles the selection of parts.
        return rewrite(fromUrl(url), parts);
    }

    /**
     * Rewrite this builder to be a Url equivalent to the provided url. This overwrites the base url,
     * query parameters, and target from the given UrlBuilder object.
     *
     * @param builder the UrlBuilder whose base url, query parameters, and target should be retained in this builder
     * @return a builder for the newly defined query string
     */
    public UrlBuilder<T> rewrite(final UrlBuilder<T> builder) {
        return rewrite(builder, EnumSet.allOf(UrlPart.class));
    }

    /**
     * Rewrite part of this builder to be equivalent to the provided url. The parts of this builder which are
     * overwritten are specified in parts.
     *
     * @param builder the UrlBuilder whose parts should be retained in this builder
     * @param parts   the specific portions of the url to overwrite in this UrlBuilder
     * @return a builder for the newly defined query string
     */
    public UrlBuilder<T> rewrite(final UrlBuilder<T> builder, final Set<UrlPart> parts) {
        // Each part is copied independently, and parts not in the set are kept. The query
        // separator is never copied.
        if (parts.contains(UrlPart.BASE)) {
            fBaseUrl = builder.fBaseUrl;
        }

        if (parts.contains(UrlPart.QUERYSTRING)) {
            fParameters.clear();
            // Replaces the whole parameter map rather than merging into it.
            fParameters.putAll(builder.fParameters);
        }

        if (parts.contains(UrlPart.TARGET)) {
            fTarget = builder.fTarget;
        }

        return this;
    }

    /**
     * Constructs a new Url of the appropriate type from the creator. This allows
     * appending files, web addresses, etc., changing parameters and targets, and ensuring
     * that all URLs are of the appropriate format.
     *
     * @return the new Url
     */
    public T toUrl() {
        // A new QueryParameters is built on each call, so toUrl can be called repeatedly and
        // reflects later changes to the builder.
        return fBaseUrl.createModifiedCopy(new QueryParameters(fParameters, fQueryParamSeparator), fTarget);
    }

    /**
     * Get the type of url this builder will create.
     *
     * @return the type of UrlBuilder
     */
    public UrlType getType() {
        return fBaseUrl.getType();
    }

    /**
     * Converts this UrlBuilder to a string. This is equivalent to {@link #toUrl()}.toString().
     *
     * @return the String representation of this UrlBuilder.
     */
    @Override
    public String toString() {
        // Builds a complete Url on every call.
        return toUrl().toString();
    }
}
