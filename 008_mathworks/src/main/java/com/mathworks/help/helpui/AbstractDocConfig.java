/*
 * Holds one variant of the doc configuration: a doc root paired with a shared base that owns the
 * documentation set and search config. Subclasses supply the URL parser, the sibling variants and
 * their navigation rules. This class builds the parser on demand and picks rules for a URL by
 * asking each variant's doc root whether it holds it.
 */
package com.mathworks.help.helpui;

import com.mathworks.helpsearch.product.ProductFilter;
import com.mathworks.html.Url;

import java.util.Collection;
import java.util.Collections;

public abstract class AbstractDocConfig<T extends Url, U extends DocConfigBase>
    implements DocConfig<T> {

    private final DocRoot<T> fDocRoot;
    private final U fDocConfigBase;
    private DocUrlParser fDocUrlParser;

    protected AbstractDocConfig(DocRoot<T> docRoot, U docConfigBase) {
        fDocRoot = docRoot;
        fDocConfigBase = docConfigBase;
    }

    /**
     * Built on the first call and cached after that; synchronized so concurrent callers share one
     * parser.
     */
    public synchronized DocUrlParser getDocUrlParser() {
        if (fDocUrlParser == null) {
            fDocUrlParser = buildDocUrlParser();
        }
        return fDocUrlParser;
    }

    protected abstract DocUrlParser buildDocUrlParser();

    /**
     * Delegates to the shared base, so variants on the same base share one cached search config
     * and one invalidation.
     */
    public InProductSearchConfig getSearchConfig() {
        return fDocConfigBase.getSearchConfig();
    }

    public void invalidateSearchConfig() {
        fDocConfigBase.invalidateSearchConfig();
    }

    @Deprecated
    public Url.UrlType getUrlType() {
        return fDocRoot.getUrlType();
    }

    public DocLocation getDocLocation() {
        return getDocRoot().getDocLocation();
    }

    public DocRoot<T> getDocRoot() {
        return fDocRoot;
    }

    public abstract Collection<? extends AbstractDocConfig<? extends Url, U>> getAllVariants();

    public ProductFilter getProductFilter() {
        return null;
    }

    public final U getDocConfigBase() {
        return fDocConfigBase;
    }

    public abstract Collection<DocUrlNavigationRule> getDocUrlNavigationRules();

    /**
     * The first variant, in getAllVariants order, whose doc root contains the URL supplies the
     * rules; if none does, an empty list is returned, never null.
     */
    public Collection<DocUrlNavigationRule> getDocUrlNavigationRulesForUrl(Url url) {
        for (AbstractDocConfig<? extends Url, U> d : getAllVariants()) {
            if (d.getDocRoot().isUnderDocRoot(url)) {
                return d.getDocUrlNavigationRules();
            }
        }
        return Collections.emptyList();
    }

}
