/*
 * Declares what a caller can ask of one doc configuration: its doc root and URL parser, the search
 * config and a way to drop it, the documentation set and product filter, and its sibling variants.
 * getDocUrlNavigationRulesForUrl lets a caller pick rules by which variant's root holds a URL.
 */
package com.mathworks.help.helpui;

import com.mathworks.helpsearch.product.DocumentationSet;
import com.mathworks.helpsearch.product.ProductFilter;
import com.mathworks.html.FileUrl;
import com.mathworks.html.Url;
import com.mathworks.html.WebUrl;

import java.net.MalformedURLException;
import java.util.Collection;

/**
 * Configuration and structure information for an instance of the in-product documentation.
 */
public interface DocConfig<T extends Url> {

    public DocRoot<T> getDocRoot();

    public DocUrlParser getDocUrlParser();

    public InProductSearchConfig getSearchConfig();

    public void invalidateSearchConfig();

    public DocumentationSet getDocumentationSet();

    public ProductFilter getProductFilter();

    @Deprecated
    public Url.UrlType getUrlType();

    public DocLocation getDocLocation();

    @Deprecated
    public DocConfig<FileUrl> toLocalConfig();

    @Deprecated
    public DocConfig<WebUrl> toWebConfig() throws MalformedURLException, UnsupportedOperationException;

    public Collection<? extends DocConfig<? extends Url>> getAllVariants();

    public Collection<DocUrlNavigationRule> getDocUrlNavigationRulesForUrl(Url url);

}
