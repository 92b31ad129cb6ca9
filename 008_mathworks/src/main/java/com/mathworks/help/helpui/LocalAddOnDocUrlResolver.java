/*
 * Resolves local file URLs that point into the alternate doc roots declared by in-product add-ons,
 * turning them into doc pages. The roots are gathered once, when the object is built, by walking
 * every product of the documentation set, keeping only InProductDocAddOn add-ons and converting
 * their alternate root directories to paths. Each file URL is then matched against those roots,
 * and the first root that yields a relative URL decides the page.
 */
package com.mathworks.help.helpui;

import com.mathworks.help.helpui.addon.InProductDocAddOn;
import com.mathworks.helpsearch.product.DocAddOn;
import com.mathworks.helpsearch.product.DocProduct;
import com.mathworks.helpsearch.product.DocumentationSet;
import com.mathworks.html.FileUrl;
import com.mathworks.html.RelativeUrl;
import com.mathworks.html.Url;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class LocalAddOnDocUrlResolver extends AbstractDocUrlResolver {

    /**
     * Keyed by each root's string form, so two add-ons that declare the same directory store it
     * once; the map is read-only after construction.
     */
    private final Map<String, Path> fAltLocalDocRootMap;

    public LocalAddOnDocUrlResolver(DocumentationSet docSet, Collection<DocUrlNavigationRule> navigationRules) {
        super(docSet, navigationRules);
        fAltLocalDocRootMap = buildAltDocRootMap(docSet);
    }

    private static Map<String, Path> buildAltDocRootMap(DocumentationSet docSet) {
        Collection<Path> docRoots = getAltLocalDocRoots(docSet);
        Map<String, Path> docRootMap = new HashMap<>();
        for (Path docRoot : docRoots) {
            docRootMap.put(docRoot.toString(), docRoot);
        }
        // Wrapping the map as unmodifiable keeps the shared roots fixed once the constructor
        // finishes.
        return Collections.unmodifiableMap(docRootMap);
    }

    private static Collection<Path> getAltLocalDocRoots(DocumentationSet docSet) {
        final Collection<Path> altLocalDocRoots = new ArrayList<>();
        for (DocAddOn docAddOn : getDocAddOns(docSet)) {
            if (docAddOn instanceof InProductDocAddOn) {
                Collection<File> docRoots = ((InProductDocAddOn) docAddOn).getAlternateDocRoots();
                // A null or empty root collection from an add-on is skipped rather than passed on.
                if (docRoots != null && !docRoots.isEmpty()) {
                    altLocalDocRoots.addAll(getPathsFromFiles(docRoots));
                }
            }
        }
        return altLocalDocRoots;
    }

    private static Collection<Path> getPathsFromFiles(Iterable<File> dirs) {
        final Collection<Path> paths = new ArrayList<>();
        for (File dir : dirs) {
            Path path = HelpPathUtils.getPath(dir);
            // Directories that HelpPathUtils cannot turn into a path are dropped silently.
            if (path != null) {
                paths.add(path);
            }
        }
        return paths;
    }

    private static Collection<DocAddOn> getDocAddOns(DocumentationSet docSet) {
        final Collection<DocAddOn> addOns = new ArrayList<>();
        for (DocProduct docProduct : docSet.getAllProducts()) {
            Collection<DocAddOn> productAddOns = docProduct.getDocAddOns();
            // Products whose add-on collection is null or empty add nothing.
            if (productAddOns != null && !productAddOns.isEmpty()) {
                addOns.addAll(productAddOns);
            }
        }
        return addOns;
    }

    @Override
    protected DocUrlType getDocUrlType(Url url) {
        // Every URL handled here is classed as CONTENT, whatever its form.
        return DocUrlType.CONTENT;
    }

    @Override
    protected DocPage transformFileUrl(FileUrl url) {
        return resolveUnderAlternateDocRoot(url);
    }

    private DocPage resolveUnderAlternateDocRoot(FileUrl url) {
        final RelativeUrl relativeUrl = getRelativeUrlFromAlternateDocRoot(url);
        if (relativeUrl != null) {
            final DocPage docPage = toDocPage(relativeUrl);
            return docPage != null ? docPage : new DocPage(null, relativeUrl);
        }
        return null;
    }

    private RelativeUrl getRelativeUrlFromAlternateDocRoot(final FileUrl url) {
        // HashMap iteration order is unspecified, so if a URL lies under more than one root, which
        // root's relative URL is used is not fixed.
        for (Path docRoot : fAltLocalDocRootMap.values()) {
            RelativeUrl relativeUrl = HelpPathUtils.getRelativeUrlFromPath(url, docRoot);
            if (relativeUrl != null) {
                return relativeUrl;
            }
        }
        return null;
    }
}
