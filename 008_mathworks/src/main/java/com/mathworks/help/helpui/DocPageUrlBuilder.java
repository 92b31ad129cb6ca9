/*
 * Static helpers for building page URLs. Absolute URLs are delegated to the doc root. Relative
 * URLs combine a page's help location with its path through the help location's path builder, and
 * the path passes through unchanged when there is no help location.
 */
package com.mathworks.help.helpui;

import com.mathworks.helpsearch.HelpLocation;
import com.mathworks.helpsearch.UrlStringHelpPathBuilder;
import com.mathworks.html.FileUrl;
import com.mathworks.html.RelativeUrl;
import com.mathworks.html.Url;
import com.mathworks.html.WebUrl;

public class DocPageUrlBuilder {

    /**
     * Private so the class is used only through its static methods.
     */
    private DocPageUrlBuilder() {
        // hidden utility constructor
    }

    public static WebUrl buildWebUrl(DocRoot<WebUrl> docRoot, DocPage docPage) {
        return buildDocPageUrl(docRoot, docPage);
    }

    public static FileUrl buildFileUrl(DocRoot<FileUrl> docRoot, DocPage docPage) {
        return buildDocPageUrl(docRoot, docPage);
    }

    /**
     * The web and file variants only fix the URL type; all three defer to DocRoot.buildDocPageUrl.
     */
    public static <T extends Url> T buildDocPageUrl(DocRoot<T> docRoot, DocPage docPage) {
        return docRoot.buildDocPageUrl(docPage);
    }


    public static RelativeUrl buildDocPageRelativeUrl(DocPage docPage) {
        return buildDocPageRelativeUrl(docPage.getHelpLocation(), docPage.getRelativeUrl());
    }

    /**
     * Builds a path relative to a DocRoot by combining relativePath with the HelpLocation.
     */
    public static RelativeUrl buildDocPageRelativeUrl(HelpLocation helpLocation, RelativeUrl relativePath) {
        if (helpLocation == null) {
            return relativePath;
        }

        return buildDocPageRelativeUrl(helpLocation, relativePath.toString());
    }

    public static RelativeUrl buildDocPageRelativeUrl(HelpLocation helpLocation, String relativePath) {

        if (helpLocation == null) {
            return RelativeUrl.fromString(relativePath);
        }

        String combinedPath = helpLocation.buildHelpPath("", new UrlStringHelpPathBuilder(), relativePath);

        return RelativeUrl.fromString(combinedPath);
    }



}
