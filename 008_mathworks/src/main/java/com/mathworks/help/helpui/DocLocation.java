/*
 * Names the two places documentation can be served from. Each has landing page and search page
 * paths relative to a doc root, and the generic getters append those paths to a given root URL.
 */
package com.mathworks.help.helpui;

import com.mathworks.html.RelativeUrl;
import com.mathworks.html.Url;
import com.mathworks.html.UrlBuilder;

import java.util.Locale;

public enum DocLocation {

    WEB         ("index.html", "search.html"),
    INSTALLED   ("documentation-center.html", "templates/searchresults.html");

    private final RelativeUrl fLandingPageUrl;
    private final RelativeUrl fSearchPageUrl;

    private DocLocation(String landingPage, String searchPage) {
        fLandingPageUrl = RelativeUrl.fromString(landingPage);
        fSearchPageUrl = RelativeUrl.fromString(searchPage);
    }

    /**
     * Matching ignores case by upper-casing in the English locale, so the result does not depend
     * on the default locale; "web" gives WEB. Null, empty or unknown strings raise
     * IllegalArgumentException.
     */
    public static DocLocation toDocLocation(String loc) {
        if (loc == null || loc.isEmpty()) {
            throw new IllegalArgumentException("Empty location string.");
        } else {
            try {
                return DocLocation.valueOf(loc.toUpperCase(Locale.ENGLISH));
            } catch (Exception e) {
                throw new IllegalArgumentException("Invalid location string: " + loc);
            }
        }
    }
    
    public RelativeUrl getLandingPageUrl() {
        return fLandingPageUrl;
    }

    public RelativeUrl getSearchPageUrl() {
        return fSearchPageUrl;
    }

    public <T extends Url> T getLandingPageUrl(T docRoot) {
        return UrlBuilder.fromUrl(docRoot).append(fLandingPageUrl).toUrl();
    }

    public <T extends Url> T getSearchPageUrl(T docRoot) {
        return UrlBuilder.fromUrl(docRoot).append(fSearchPageUrl).toUrl();
    }
}
