/*
 * Resolves local file URLs that fall inside a custom toolbox's help locations. The toolboxes are
 * copied from the documentation set at construction. Each lookup then walks every toolbox and
 * every help location in order, and the first match wins. A location is turned into a file URL
 * through the doc root, and the URL must lie under that location's path. Example locations accept
 * only their landing page or the entries listed in the demos XML that the landing page points to.
 */
package com.mathworks.help.helpui;

import com.mathworks.helpsearch.HelpLocation;
import com.mathworks.helpsearch.product.DocCustomToolbox;
import com.mathworks.helpsearch.product.DocumentationSet;
import com.mathworks.helpsearch.product.ToolboxContentType;
import com.mathworks.helpsearch.product.ToolboxHelpLocation;
import com.mathworks.html.FileUrl;
import com.mathworks.html.RelativeUrl;
import com.mathworks.html.Url;
import com.mathworks.html.UrlBuilder;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class LocalCustomToolboxDocUrlResolver extends AbstractDocRootDocUrlResolver<FileUrl> {

    /**
     * A private copy of the set's custom toolboxes is taken at construction, so the toolboxes
     * searched are those present then.
     */
    private final Collection<DocCustomToolbox> fDocCustomToolboxes;

    public LocalCustomToolboxDocUrlResolver(DocumentationSet docSet, Collection<DocUrlNavigationRule> navigationRules, DocRoot<FileUrl> docRoot) {
        super(docSet, navigationRules, docRoot);
        fDocCustomToolboxes = new ArrayList<>(docSet.getAllCustomToolboxes());
    }

    @Override
    protected DocPage transformFileUrl(FileUrl url) {
        return resolveUnderCustomToolbox(url);
    }

    private DocPage resolveUnderCustomToolbox(FileUrl url) {
        for (DocCustomToolbox docCustomToolbox : fDocCustomToolboxes) {
            DocPage docPage = resolveUnderCustomToolbox(docCustomToolbox, url);
            if (docPage != null) {
                return docPage;
            }
        }
        return null;
    }

    private DocPage resolveUnderCustomToolbox(DocCustomToolbox docCustomToolbox, FileUrl url) {
        for (ToolboxHelpLocation location : docCustomToolbox.getToolboxHelpLocations()) {
            DocPage docPage = resolveUnderCustomToolbox(docCustomToolbox, location, url);
            if (docPage != null) {
                return docPage;
            }
        }
        return null;
    }

    private DocPage resolveUnderCustomToolbox(DocCustomToolbox docCustomToolbox, ToolboxHelpLocation location, FileUrl url) {
        // A help location whose doc root URL is not a file URL gives null here and is skipped.
        FileUrl locationUrl = buildHelpLocationUrl(location.getHelpLocation());
        if (locationUrl != null) {
            Path path = HelpPathUtils.getPath(locationUrl.getFile());
            if (path != null && HelpPathUtils.isFileUnderPath(url.getFile(), path)) {
                RelativeUrl relativeUrl = HelpPathUtils.getRelativeUrlFromPath(url, path);
                // Non-example content is accepted as soon as it lies under the location; only
                // EXAMPLE locations take the extra demos check.
                if (location.getToolboxContentType() != ToolboxContentType.EXAMPLE || isExampleInDemosXml(location, relativeUrl)) {
                    return new DocPage(docCustomToolbox, relativeUrl, location.getHelpLocation());
                }
            }
        }
        return null;
    }

    private boolean isExampleInDemosXml(final ToolboxHelpLocation location, final RelativeUrl relativeUrl) {
        // The landing page itself always counts as an example, without reading any XML.
        if (relativeUrl.equals(RelativeUrl.fromString(location.getLandingPage()))) {
            return true;
        }

        try {
            // The candidate is rebuilt from its relative path before the lookup, so the comparison
            // is made against that path form. Any exception during the check means "not an
            // example".
            return getDemosFromXmlFile(location).contains(RelativeUrl.fromString(relativeUrl.getRelativePath()));
        } catch (Exception e) {
            return false;
        }
    }

    private Collection<RelativeUrl> getDemosFromXmlFile(final ToolboxHelpLocation location) {
        try {
            FileUrl demosXmlUrl = getLandingPageUrl(location);
            if (demosXmlUrl != null) {
                // The demos file is parsed again on every call, and only the keys of the parsed
                // map are used as the set of example URLs.
                return new DemosXmlParser(demosXmlUrl.getFile()).parse().keySet();
            }
        } catch (Exception ignored) {}
        // A missing landing page URL or any parse failure gives an empty set, so the check falls
        // back to rejecting the URL.
        return Collections.emptySet();
    }

    /**
     * Returns the Url of the landing page using the DocRoot
     */
    private FileUrl getLandingPageUrl(final ToolboxHelpLocation location) {
        final FileUrl helpLocationUrl = buildHelpLocationUrl(location.getHelpLocation());
        if (helpLocationUrl != null) {
            UrlBuilder urlBuilder = helpLocationUrl.toUrlBuilder();
            // The landing page string is appended to the help location's URL, so it is read as a
            // path relative to that location.
            urlBuilder.append(location.getLandingPage());
            return (FileUrl) urlBuilder.toUrl();
        }
        return null;
    }

    private FileUrl buildHelpLocationUrl(HelpLocation helpLocation) {
        final Url url = getDocRoot().buildHelpLocationUrl(helpLocation);
        // Non-file URLs from the doc root map to null, which callers treat as "no local location".
        return url.getType() == Url.UrlType.FILE ? (FileUrl) url : null;
    }
}
