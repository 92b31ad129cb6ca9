package com.mathworks.html;

import java.util.List;
import java.util.Map;

/**
 * Base of Urls that can produce modified copies of themselves.
 */
public abstract class CloneableUrl<T extends Url> extends Url {

    /**
     * T is the concrete subclass, so copies keep their type. The map is wrapped in
     * QueryParameters.
     */
    CloneableUrl(Map<String, List<String>> parameters, String target) {
        this(new QueryParameters(parameters), target);
    }

    CloneableUrl(QueryParameters parameters, String target) {
        super(parameters, target);
    }

    @Override
    public abstract UrlBuilder<T> toUrlBuilder();

    /**
     * Create a modified copy of <code>this</code> using given <code>params</code> and target.
     *
     * @param params new parameters.
     * @param target new target.
     * @return a modified copy of <code>this</code>.
     */
    protected abstract T createModifiedCopy(QueryParameters params, String target);

    /**
     * Appends <code>suffix</code> to <code>this</code> Url.
     *
     * @param suffix Strings to append to <code>this</code>
     * @return an Url with <code>suffix</code> appended
     */
    protected abstract CloneableUrl<T> append(String... suffix);
}
