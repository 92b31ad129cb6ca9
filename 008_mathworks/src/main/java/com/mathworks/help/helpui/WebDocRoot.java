/*
 * Doc root for documentation served from the web, whose primary URL comes from WebDocBaseRoots
 * while an alternate root is also accepted.
 */
package com.mathworks.help.helpui;

import com.mathworks.html.RelativeUrl;
import com.mathworks.html.Url;
import com.mathworks.html.WebUrl;

/**
 * A {@link DocRoot} representing documentation served from the Web.
 */
public class WebDocRoot extends DocRoot<WebUrl> {

    private final WebDocBaseRoots fWebDocBaseRoots;

    public WebDocRoot(WebDocBaseRoots webDocBaseRoots) {
        super(new WebUrlHelpPathBuilder(), DocLocation.WEB);
        fWebDocBaseRoots = webDocBaseRoots;
    }

    @Override
    protected WebUrl getDocRootUrl() {
        return fWebDocBaseRoots.getPrimaryDocRoot();
    }

    @Override
    public boolean isUnderDocRoot(Url url) {
        // A URL counts as under this root if it lies under either the primary root or the
        // alternate one.
        return super.isUnderDocRoot(url) || fWebDocBaseRoots.isUnderAlternateDocRoot(url);
    }

    @Override
    protected RelativeUrl getRelativeUrlTo(Url url) {
        RelativeUrl relativeUrl = super.getRelativeUrlTo(url);
        // When the primary root yields no relative URL, the alternate root's result is returned as
        // is.
        if (relativeUrl == null) {
            return fWebDocBaseRoots.getRelativeUrlFromAlternateDocRoot(url);
        }
        return relativeUrl;
    }
}
