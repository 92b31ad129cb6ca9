/*
 * Resolves a URL against a single doc root. Search URLs are ruled out first, then the URL's path
 * relative to the root is mapped to a doc set item through the inherited registry lookup.
 */
package com.mathworks.help.helpui;

import com.mathworks.helpsearch.product.DocumentationSet;
import com.mathworks.html.RelativeUrl;
import com.mathworks.html.Url;

import java.util.Collection;

abstract class AbstractDocRootDocUrlResolver<T extends Url> extends AbstractDocUrlResolver {

    private final DocRoot<T> fDocRoot;

    AbstractDocRootDocUrlResolver(DocumentationSet docSet,
        Collection<DocUrlNavigationRule> navigationRules,
        DocRoot<T> docRoot) {
        super(docSet, navigationRules);
        fDocRoot = docRoot;
    }

    protected DocRoot<? extends Url> getDocRoot() {
        return fDocRoot;
    }

    protected final DocUrlType getDocUrlType(Url url) {
        return fDocRoot.getDocUrlType(url);
    }

    /**
     * Returns null for search URLs and for URLs outside the doc root. A URL inside the root whose
     * path matches no help location still yields a DocPage with a null item and the full relative
     * path.
     */
    DocPage resolveUnderDocRoot(Url url) {
        if (fDocRoot.getDocUrlType(url) == DocUrlType.SEARCH) {
            return null;
        }

        RelativeUrl relativePath = fDocRoot.getRelativeUrlTo(url);
        DocPage docPage = null;
        if (relativePath != null) {
            docPage = toDocPage(relativePath);
            if (docPage != null) {
                return docPage;
            }
        }

        if (relativePath != null) {
            return new DocPage(null, relativePath);
        } else {
            return null;
        }
    }

}
