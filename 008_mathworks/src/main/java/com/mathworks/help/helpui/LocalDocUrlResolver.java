/*
 * Resolves local file URLs against a single doc root, handing each one to resolveUnderDocRoot from
 * AbstractDocRootDocUrlResolver.
 */
package com.mathworks.help.helpui;

import com.mathworks.helpsearch.product.DocumentationSet;
import com.mathworks.html.FileUrl;

import java.util.Collection;

public class LocalDocUrlResolver extends AbstractDocRootDocUrlResolver<FileUrl> {

    public LocalDocUrlResolver(DocumentationSet docSet, Collection<DocUrlNavigationRule> navigationRules, DocRoot<FileUrl> docRoot) {
        super(docSet, navigationRules, docRoot);
    }

    @Override
    protected DocPage transformFileUrl(FileUrl url) {
        return resolveUnderDocRoot(url);
    }
}
