/*
 * Builds documentation URLs under an abstract root URL and sorts URLs into search, landing-page
 * and content kinds against that root. Every builder goes through createDocUrlBuilder. It starts
 * from getDocRootUrl, descends into a help location's path through the HelpPathBuilder when a
 * location is given, and then appends relative segments. Landing and search pages come from the
 * DocLocation applied to the root. Subclasses supply the root and may override the search URL and
 * the base-URL comparison, which isSearchPageUrl, getDocUrlType and the static user-visible URL
 * helpers build on. Several methods give null or false when the root is null.
 */
package com.mathworks.help.helpui;

import com.mathworks.helpsearch.DocLanguage;
import com.mathworks.helpsearch.DocPathBuilder;
import com.mathworks.helpsearch.DocumentationQuery;
import com.mathworks.helpsearch.HelpLocation;
import com.mathworks.helpsearch.HelpPathBuilder;
import com.mathworks.helpsearch.product.DocSetItem;
import com.mathworks.html.ChildUrlRelativizer;
import com.mathworks.html.RelativeUrl;
import com.mathworks.html.Url;
import com.mathworks.html.UrlBuilder;

import java.net.MalformedURLException;
import java.util.Arrays;
import java.util.Collection;

public abstract class DocRoot<T extends Url> implements DocPathBuilder<T> {
    private final HelpPathBuilder<T> fHelpPathBuilder;
    private final DocLocation fDocLocation;

    protected DocRoot(HelpPathBuilder<T> helpPathBuilder, DocLocation docLocation) {
        fHelpPathBuilder = helpPathBuilder;
        fDocLocation = docLocation;
    }

    /**
     * Both the help location and the relative path come from the page, so a page with a null
     * location resolves against the doc root itself.
     */
    public T buildDocPageUrl(DocPage docPage) {
        return buildUrl(docPage.getHelpLocation(), docPage.getRelativeUrl());
    }

    public T buildDocSetItemUrl(DocSetItem item, String relativeUrl) {
        // A null, empty or whitespace-only path, such as "  ", falls back to the item's landing
        // page; any other string is appended under the item's help location.
        if (relativeUrl == null || relativeUrl.trim().isEmpty()) {
            return buildDocSetItemLandingPageUrl(item);
        } else {
            return buildUrl(item, relativeUrl);
        }
    }

    public T buildDocSetItemUrl(DocSetItem item, RelativeUrl relativeUrl) {
        // Unlike the String overload, only null selects the landing page; any RelativeUrl is
        // appended as given.
        return relativeUrl == null ? buildDocSetItemLandingPageUrl(item) : buildUrl(item, relativeUrl);
    }

    public T buildGlobalPageUrl(String relativeUrl) {
        if (relativeUrl == null || relativeUrl.trim().isEmpty()) {
            return buildGlobalLandingPageUrl();
        } else {
            // The null location makes the path resolve against the doc root rather than under a
            // doc set; the cast is needed because a bare null would match both the DocSetItem and
            // HelpLocation overloads.
            return buildUrl((HelpLocation) null, relativeUrl);
        }
    }

    public T buildGlobalPageUrl(RelativeUrl relativeUrl) {
        return relativeUrl == null ? buildGlobalLandingPageUrl() : buildUrl((HelpLocation) null, relativeUrl);
    }

    public T buildHelpLocationUrl(DocSetItem item) {
        return buildHelpLocationUrl(item.getHelpLocation());
    }

    public T buildHelpLocationUrl(HelpLocation location) {
        // No relative paths are passed, so the varargs array is empty and the result is the help
        // location's own URL.
        return buildUrl(location);
    }

    public T buildDocSetItemLandingPageUrl(DocSetItem item) {
        return buildDocPageUrl(DocPage.getDocSetItemLandingPage(item));
    }

    public T buildGlobalLandingPageUrl() {
        T contentRoot = getDocRootUrl();
        // The DocLocation decides where the landing page sits relative to the root; the unchecked
        // cast assumes it returns the root's own Url subtype.
        return contentRoot == null ? null : (T) fDocLocation.getLandingPageUrl(contentRoot);
    }

    public T buildSearchPageUrl(String searchString) {
        // Uses the current content format and asks for the first results page, which adds no page
        // parameter.
        return buildSearchPageUrl(new DocumentationQuery(searchString, ContentFormatManager.CURRENT_CONTENT_FORMAT), 1);
    }

    public T buildSearchPageUrl(DocumentationQuery query, int page) {
        T searchUrl = getSearchUrl();
        UrlBuilder<T> builder = UrlBuilder.fromUrl(searchUrl);
        builder.addParameter("qdoc", query.getFullSearchString());
        // Page 1 is left implicit; page 3, for example, adds page=3 after the qdoc parameter.
        if (page != 1) {
            builder.addParameter("page", String.valueOf(page));
        }

        return builder.toUrl();
    }

    private T buildUrl(DocSetItem docSetItem, String... relativeUrls) {
        return buildUrl(docSetItem == null ? null : docSetItem.getHelpLocation(), relativeUrls);
    }

    private T buildUrl(DocSetItem docSetItem, RelativeUrl relativeUrl) {
        return buildUrl(docSetItem == null ? null : docSetItem.getHelpLocation(), relativeUrl);
    }

    private T buildUrl(HelpLocation helpLocation, String... relativeUrls) {
        UrlBuilder<T> builder = getHelpLocationUrlBuilder(helpLocation);
        // Nothing is appended when no segments were given, so the help-location URL comes back
        // unchanged.
        if (relativeUrls.length > 0) {
            builder.append(relativeUrls);
        }
        return builder.toUrl();
    }

    @Override
    public T buildHelpPath(HelpLocation location, String... relativePaths) {
        return buildUrl(location, relativePaths);
    }

    private T buildUrl(HelpLocation helpLocation, RelativeUrl relativeUrl) {
        UrlBuilder<T> builder = getHelpLocationUrlBuilder(helpLocation);
        if (relativeUrl != null) {
            builder.append(relativeUrl);
        }
        return builder.toUrl();
    }

    private UrlBuilder<T> getHelpLocationUrlBuilder(HelpLocation helpLocation) {
        return createDocUrlBuilder(helpLocation);
    }

    /**
     * Gives the url's path relative to the doc root through ChildUrlRelativizer, or null when
     * there is no root.
     */
    protected RelativeUrl getRelativeUrlTo(Url url) {
        Url contentRoot = getDocRootUrl();
        return contentRoot == null ? null : new ChildUrlRelativizer(contentRoot).getRelativeUrlTo(url);
    }

    public boolean isUnderDocRoot(Url anotherUrl) {
        return getDocRootUrl() == null ? false : new ChildUrlRelativizer(getDocRootUrl()).isChild(anotherUrl);
    }

    public boolean isSearchPageUrl(Url anotherUrl) {
        Url searchUrl = getSearchUrl();
        if (searchUrl == null) return false;

        // Both URLs must have the same type and the same BASE part; any other part that diffTo
        // reports as different is ignored.
        return searchUrl.getType() == anotherUrl.getType() && areBaseUrlsEqual(searchUrl, anotherUrl);
    }

    private boolean isGlobalLandingPage(Url anotherUrl) {
        return areBaseUrlsEqual(buildGlobalLandingPageUrl(), anotherUrl);
    }

    protected boolean areBaseUrlsEqual(Url url1, Url url2) {
        // Null on either side counts as unequal, so a missing landing page or search URL never
        // matches.
        return url1 != null && url2 != null && !url1.diffTo(url2).contains(Url.UrlPart.BASE);
    }

    public DocUrlType getDocUrlType(Url url) {
        // Search is tested before the landing page, so a URL matching both is classed as SEARCH;
        // anything else is CONTENT.
        if (isSearchPageUrl(url)) {
            return DocUrlType.SEARCH;
        } else if (isGlobalLandingPage(url)) {
            return DocUrlType.GLOBAL_LANDING_PAGE;
        } else {
            return DocUrlType.CONTENT;
        }
    }

    private UrlBuilder<T> createDocUrlBuilder(HelpLocation helpLocation) {
        T contentRoot = getDocRootUrl();
        if (contentRoot == null) return null;
        // A null location means a global page, so the builder starts at the root itself; otherwise
        // the location computes its doc set path under the root with fHelpPathBuilder.
        if (helpLocation == null) return UrlBuilder.fromUrl(contentRoot);

        T docSetPath = helpLocation.buildHelpPath(contentRoot, fHelpPathBuilder);
        return UrlBuilder.fromUrl(docSetPath);
    }

    /**
     * Null is allowed and is treated as having no root throughout this class.
     */
    protected abstract T getDocRootUrl();

    public T getSearchUrl() {
        return getDocRootUrl() == null ? null : fDocLocation.getSearchPageUrl(getDocRootUrl());
    }

    public static Url getUserVisibleUrl(DocConfig<? extends Url> docConfig, Url url, DocUrlNavigationRule... additionalRules) {
        final DocUrlNavigationRuleHandler ruleHandler = getRuleHandlerForUrl(docConfig, url, additionalRules);
        // Strips the navigation rules from the URL, picking the rule set by the URL's doc type,
        // and returns the input URL when there is no handler.
        return (ruleHandler != null) ? (Url) ruleHandler.removeRules(url.toUrlBuilder(), getDocUrlTypeForUrl(docConfig, url)) : url;
    }

    public static String getUserVisibleUrl(DocConfig<? extends Url> docConfig, String urlString, DocUrlNavigationRule... additionalRules) {
        try {
            Url url = Url.parse(urlString);
            final DocUrlNavigationRuleHandler ruleHandler = getRuleHandlerForUrl(docConfig, url, additionalRules);
            return ruleHandler != null ? ruleHandler.removeRules(url.toUrlBuilder(), getDocUrlTypeForUrl(docConfig, url)).toString() : urlString;
        } catch (MalformedURLException e) {
            // A string that does not parse as a URL is returned unchanged.
            return urlString;
        }

    }

    private static DocUrlNavigationRuleHandler getRuleHandlerForUrl(DocConfig<? extends Url> docConfig, Url url, DocUrlNavigationRule... additionalRules) {
        final Collection<DocUrlNavigationRule> rules = docConfig.getDocUrlNavigationRulesForUrl(url);

        // Starts from the config's rules for this URL; extra rules, when given, are merged through
        // copyOf into a new handler.
        DocUrlNavigationRuleHandler ruleHandler = new DocUrlNavigationRuleHandler(rules);
        if (additionalRules != null && additionalRules.length != 0) {
            ruleHandler = ruleHandler.copyOf(Arrays.asList(additionalRules));
        }
        return ruleHandler;
    }

    public static DocUrlType getDocUrlTypeForUrl(DocConfig<? extends Url> docConfig, Url url) {
        // The first config variant whose root contains the URL decides its type; a URL under no
        // variant's root is treated as CONTENT.
        for (DocConfig<? extends Url> config : docConfig.getAllVariants()) {
            final DocRoot<? extends Url> docRoot = config.getDocRoot();
            if (docRoot.isUnderDocRoot(url)) {
                return docRoot.getDocUrlType(url);
            }
        }
        return DocUrlType.CONTENT;
    }

    public Url.UrlType getUrlType() {
        T url = getDocRootUrl();
        return url == null ? null : url.getType();
    }

    static String getLanguageParameter(DocLanguage language) {
        // Turns the language directory name into a parameter by swapping underscores for hyphens,
        // so "ab_cd" becomes "ab-cd"; a null language gives null.
        return language == null ? null : language.getDirectory().replaceAll("_", "-");
    }

    public DocLocation getDocLocation() {
        return fDocLocation;
    }
}
