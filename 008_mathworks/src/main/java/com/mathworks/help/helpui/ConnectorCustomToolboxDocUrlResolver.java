/*
 * Resolves web URLs to pages inside custom toolboxes. For each toolbox in the documentation set
 * and each of its help locations, it builds that location's base URL under the doc root and tests
 * whether the URL lies beneath it. The first hit yields a DocPage for that toolbox with the
 * remaining relative path. Other URL kinds keep the inherited null result.
 */
package com.mathworks.help.helpui;

import com.mathworks.helpsearch.HelpLocation;
import com.mathworks.helpsearch.product.DocCustomToolbox;
import com.mathworks.helpsearch.product.DocumentationSet;
import com.mathworks.helpsearch.product.ToolboxHelpLocation;
import com.mathworks.html.ChildUrlRelativizer;
import com.mathworks.html.RelativeUrl;
import com.mathworks.html.Url;
import com.mathworks.html.WebUrl;

import java.util.ArrayList;
import java.util.Collection;

public class ConnectorCustomToolboxDocUrlResolver extends AbstractDocRootDocUrlResolver<WebUrl> {

    private final Collection<DocCustomToolbox> fDocCustomToolboxes;

    public ConnectorCustomToolboxDocUrlResolver(DocumentationSet docSet,
        Collection<DocUrlNavigationRule> navigationRules, DocRoot<WebUrl> docRoot) {
        super(docSet, navigationRules, docRoot);
        // Copied into a new list at construction, so toolboxes added to the documentation set
        // later are not seen.
        fDocCustomToolboxes = new ArrayList<DocCustomToolbox>(docSet.getAllCustomToolboxes());
    }

    @Override
    protected DocPage transformWebUrl(WebUrl url) {
        return resolveUnderCustomToolbox(url);
    }

    private DocPage resolveUnderCustomToolbox(WebUrl url) {
        for (DocCustomToolbox toolbox : fDocCustomToolboxes) {
            Collection<ToolboxHelpLocation> toolboxHelpLocations =
                (Collection<ToolboxHelpLocation>) (Collection) toolbox.getToolboxHelpLocations();
            for (ToolboxHelpLocation toolboxHelpLocation : toolboxHelpLocations) {
                HelpLocation helpLocation = toolboxHelpLocation.getHelpLocation();
                Url toolboxBaseUrl =
                    getDocRoot().buildHelpLocationUrl(helpLocation);
                RelativeUrl relativePath = getRelativeUrlTo(toolboxBaseUrl, url);
                if (relativePath != null) {
                    return new DocPage(toolbox, relativePath);
                }
            }
        }
        return null;
    }

    private RelativeUrl getRelativeUrlTo(Url parent, Url child) {
        ChildUrlRelativizer relativizer = new ChildUrlRelativizer(parent);
        return relativizer.getRelativeUrlTo(child);
    }
}
