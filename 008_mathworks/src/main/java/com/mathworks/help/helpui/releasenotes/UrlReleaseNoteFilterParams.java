/*
 * Supplies release note filter parameters from a URL, reading each one, such as releases or
 * rntext, from the query parameter of the same name.
 */
package com.mathworks.help.helpui.releasenotes;

import com.mathworks.helpsearch.product.DocumentationSet;
import com.mathworks.html.Url;

/**
 * Gets release notes filter params from a URL.
 */
public class UrlReleaseNoteFilterParams extends ReleaseNoteFilterParams {
    private final Url fUrl;

    public UrlReleaseNoteFilterParams(DocumentationSet docSet, Url url) {
        super(docSet);
        fUrl = url;
    }

    @Override
    protected String getParameter(String parameterName) {
        return fUrl.getParameterValue(parameterName);
    }
}
