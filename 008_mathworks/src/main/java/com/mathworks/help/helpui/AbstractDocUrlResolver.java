package com.mathworks.help.helpui;

import com.mathworks.helpsearch.product.DocSetItem;
import com.mathworks.helpsearch.product.DocumentationSet;
import com.mathworks.helpsearch.product.HelpLocationRegistry;
import com.mathworks.html.CustomProtocolUrl;
import com.mathworks.html.FileUrl;
import com.mathworks.html.RelativeUrl;
import com.mathworks.html.Url;
import com.mathworks.html.UrlBuilder;
import com.mathworks.html.UrlTransformer;
import com.mathworks.html.WebUrl;

import java.util.Collection;
import java.util.LinkedHashSet;

abstract class AbstractDocUrlResolver extends UrlTransformer<DocPage> implements DocUrlResolver {

    private final HelpLocationRegistry fRegistry;
    private final Collection<DocUrlNavigationRule> fDocUrlNavigationRules;

    AbstractDocUrlResolver(DocumentationSet docSet,
        Collection<DocUrlNavigationRule> navigationRules) {
        fRegistry = new HelpLocationRegistry(docSet);
        // The LinkedHashSet keeps the rules in the order given and drops duplicates; null or empty
        // input leaves it empty.
        fDocUrlNavigationRules = new LinkedHashSet<DocUrlNavigationRule>();
        if (navigationRules != null && !navigationRules.isEmpty()) {
            fDocUrlNavigationRules.addAll(navigationRules);
        }
    }

    public final DocPage resolve(Url url) {
        return (DocPage) transformUrl(removeRules(UrlBuilder.fromUrl(url)));
    }

    protected DocPage transformWebUrl(WebUrl url) {
        return null;
    }

    protected DocPage transformFileUrl(FileUrl url) {
        return null;
    }

    protected DocPage transformCustomProtocolUrl(CustomProtocolUrl url) {
        return null;
    }

    /**
     * Gets the DocUrlType for a Url.
     * @param url the URL
     * @return the URL's type, or null if navigation rules should not be removed from it
     */
    protected abstract DocUrlType getDocUrlType(Url url);

    /**
     * A null type from getDocUrlType leaves the URL untouched. Otherwise each rule edits the
     * builder in turn, and then the URL is rebuilt.
     */
    private <T extends Url> T removeRules(UrlBuilder<T> builder) {
        DocUrlType docUrlType = getDocUrlType(builder.toUrl());
        if (docUrlType != null) {
            for (DocUrlNavigationRule rule : fDocUrlNavigationRules) {
                rule.remove(builder, docUrlType);
            }
        }
        return builder.toUrl();
    }

    /**
     * Tries ever longer leading path prefixes against the registry and stops at the first, that is
     * the shortest, that names an item. For "a/b/c.html" it checks "a", then "a/b"; if "a/b"
     * matches, the page is that item with path "c.html". A full-path match gives an empty path.
     * Parameters and target are kept, and no match gives null.
     */
    DocPage toDocPage(RelativeUrl relativeUrl) {
        String relativePath = relativeUrl.getRelativePath();
        String[] elements = relativePath.split("/");
        StringBuilder docSetLocBuf = new StringBuilder();
        for (String element : elements) {
            if (docSetLocBuf.length() > 0) {
                docSetLocBuf.append('/');
            }
            docSetLocBuf.append(element);

            DocSetItem docSetItem = fRegistry.getItemByHelpLocation(docSetLocBuf.toString());
            if (docSetItem != null) {
                if (relativePath.length() > docSetLocBuf.length()) {
                    // The +1 skips the slash that follows the matched prefix.
                    String path = relativePath.substring(docSetLocBuf.length() + 1);
                    RelativeUrl rel = new RelativeUrl(path, relativeUrl.getParameters(),
                        relativeUrl.getTarget());
                    return new DocPage(docSetItem, rel);
                } else {
                    return new DocPage(docSetItem,
                        new RelativeUrl("", relativeUrl.getParameters(), relativeUrl.getTarget()));
                }
            }
        }
        return null;
    }

}
