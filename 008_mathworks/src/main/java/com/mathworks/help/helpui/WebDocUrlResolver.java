/*
 * Resolves web documentation URLs to pages. The superclass holds the documentation set, navigation
 * rules and doc root, and every URL passed to transformWebUrl is resolved under that root.
 */
package com.mathworks.help.helpui;

import com.mathworks.helpsearch.product.DocumentationSet;
import com.mathworks.html.WebUrl;

import java.util.Collection;

/**
 * An {@link AbstractDocRootDocUrlResolver} that 
 * interprets URLs as locations on the remote Web site.
 */
public class WebDocUrlResolver extends AbstractDocRootDocUrlResolver<WebUrl> {

    public WebDocUrlResolver(DocumentationSet documentationSet,
                             Collection<DocUrlNavigationRule> rules,
                             DocRoot<WebUrl> docRoot) {
        super(documentationSet, rules, docRoot);
    }

    @Override
    protected DocPage transformWebUrl(WebUrl rewritten) {
        return resolveUnderDocRoot(rewritten);
    }
}
