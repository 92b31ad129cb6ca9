package com.mathworks.help.helpui;

import com.mathworks.html.Url;

/**
 * DocUrlParser tries implementations in order. Returning null passes the URL on to the next one.
 */
public interface DocUrlResolver {

    /** Resolves a documentation-related {@link Url}.
     * @param url the {@link Url} to resolve
     * @return a {@link DocPage} for the given {@link Url} if the resolver was able to resolve it,
     * <code>null</code> otherwise
     */
    DocPage resolve(Url url);
}
