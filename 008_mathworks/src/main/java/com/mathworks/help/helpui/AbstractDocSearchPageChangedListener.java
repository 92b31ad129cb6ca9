/*
 * Reacts to page changes by telling search-results pages apart from all other pages. Each new URL
 * first has this config's navigation rules stripped. A visitor then routes it: file URLs are
 * checked against the doc root's search page and the installed search page path and go to
 * handleSearchPage or handleOtherPage. Web and custom-protocol URLs always go to handleOtherPage.
 */
package com.mathworks.help.helpui;

import com.mathworks.html.CustomProtocolUrl;
import com.mathworks.html.FileUrl;
import com.mathworks.html.PageChangedEvent;
import com.mathworks.html.PageChangedListener;
import com.mathworks.html.Url;
import com.mathworks.html.UrlVisitor;
import com.mathworks.html.WebUrl;

import java.io.File;

public abstract class AbstractDocSearchPageChangedListener implements PageChangedListener {
    private final DocConfig<FileUrl> fDocConfig;
    private DocUrlNavigationRuleHandler fRuleHandler;

    /**
     * Only a file-based config is accepted, because search pages are recognized as file URLs.
     */
    protected AbstractDocSearchPageChangedListener(AbstractDocConfig<FileUrl, ? extends DocConfigBase> docConfig) {
        fDocConfig = docConfig;
        fRuleHandler = new DocUrlNavigationRuleHandler(docConfig.getDocUrlNavigationRules());
    }

    /**
     * A null event is ignored, as is a URL that comes back null once the rules are removed.
     */
    public void pageChanged(PageChangedEvent e) {
        if (e != null) {
            final Url sanitizedUrl = getSanitizedUrl(e.getNewUrl());
            if (sanitizedUrl != null) sanitizedUrl.accept(new DocSearchUrlVisitor());
        }
    }

    protected abstract void handleSearchPage(FileUrl searchUrl);

    protected abstract void handleOtherPage(Url otherUrl);

    private class DocSearchUrlVisitor implements UrlVisitor {
        @Override
        public void visitFileUrl(FileUrl docSetUrl) {
            // A file URL counts as a search page if it is the doc root's search page
            // or matches the installed search page path.
            if (getDocRoot().isSearchPageUrl(docSetUrl) || isAlternateSearchPage(docSetUrl)) {
                handleSearchPage(docSetUrl);
            } else {
                handleOtherPage(docSetUrl);
            }
        }

        /**
         * The doc URL parser must resolve the URL before the path is walked from its end. With the
         * installed path "templates/searchresults.html", the file must be named searchresults.html
         * and its parent directory templates; a missing parent or any mismatch gives false.
         */
        private boolean isAlternateSearchPage(final FileUrl docSetUrl) {
            // Compare the trailing elements of the file path with the installed search page path:
            final String[] pathElements = DocLocation.INSTALLED.getSearchPageUrl().getRelativePath().split("/");
            if (null != fDocConfig.getDocUrlParser().resolve(docSetUrl)) {
                File urlFile = docSetUrl.getFile();
                for (int i=pathElements.length-1; i>=0; i--) {
                    if (urlFile != null && urlFile.getName().equals(pathElements[i]))
                        urlFile = urlFile.getParentFile();
                    else
                        return false;
                }
                return true;
            }
            return false;
        }

        @Override
        public void visitWebUrl(WebUrl url) {
            handleOtherPage(url);
        }

        @Override
        public void visitCustomProtocolUrl(CustomProtocolUrl customProtocolUrl) {
            handleOtherPage(customProtocolUrl);
        }
    }

    private DocRoot<FileUrl> getDocRoot() {
        return fDocConfig.getDocRoot();
    }

    /**
     * Removes navigation rules using the URL's doc-url type from this config's doc root; a null
     * URL is returned unchanged.
     */
    private Url getSanitizedUrl(Url newUrl) {
        if (newUrl != null && fDocConfig != null) {
            return fRuleHandler.removeRules(newUrl.toUrlBuilder(),
                fDocConfig.getDocRoot().getDocUrlType(newUrl));
        }
        return newUrl;
    }

    protected final DocConfig<FileUrl> getDocConfig() {
        return fDocConfig;
    }
}
