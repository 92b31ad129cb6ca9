/*
 * Merges the double-click actions for reverse-annotation search matches from every
 * SearchReverseAnnotationDoubleClickActionProvider registered in the ImplementorsCache. The
 * registered providers are looked up once, when the static instance is created, and kept in cache
 * order. Each call to provide then asks all of them again and joins their actions into one
 * read-only collection. Every action works on AbstractSearchDataMatch nodes and declares
 * ProjectException as its exception type.
 */
package com.mathworks.toolbox.slproject.project.extensions.customization.osgi;

import com.mathworks.toolbox.cmlinkutils.searching.searchers.searchdata.util.AbstractSearchDataMatch;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.doubleclick.HierarchicalNodeDoubleClickAction;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.extensions.customization.SearchReverseAnnotationDoubleClickActionProvider;
import com.mathworks.util.ImplementorsCache;
import com.mathworks.util.ImplementorsCacheFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class OsgiSearchReverseAnnotationDoubleClickActionProvider
        implements SearchReverseAnnotationDoubleClickActionProvider {
    private final static SearchReverseAnnotationDoubleClickActionProvider INSTANCE = new OsgiSearchReverseAnnotationDoubleClickActionProvider();

    /**
     * Only the providers are stored, not their actions, so each provide call reflects whatever the
     * providers return at that moment.
     */
    private final Collection<SearchReverseAnnotationDoubleClickActionProvider> fFactories;

    private OsgiSearchReverseAnnotationDoubleClickActionProvider() {
        ImplementorsCache implementorsCache = ImplementorsCacheFactory.getInstance();
        fFactories = new ArrayList<SearchReverseAnnotationDoubleClickActionProvider>();
        for (SearchReverseAnnotationDoubleClickActionProvider factory : implementorsCache.getImplementors(
                SearchReverseAnnotationDoubleClickActionProvider.class)) {
            fFactories.add(factory);
        }
    }

    @Override
    public Collection<HierarchicalNodeDoubleClickAction<AbstractSearchDataMatch, ProjectException>> provide() {
        Collection<HierarchicalNodeDoubleClickAction<AbstractSearchDataMatch, ProjectException>> searchReverseAnnotationDoubleClickActions
                = new ArrayList<HierarchicalNodeDoubleClickAction<AbstractSearchDataMatch, ProjectException>>();
        for (SearchReverseAnnotationDoubleClickActionProvider factory : fFactories) {
            // Actions are appended in provider order and duplicates are kept; an empty provider
            // contributes nothing.
            searchReverseAnnotationDoubleClickActions.addAll(factory.provide());
        }

        // A new collection is built each time, so the read-only wrapper serves only to stop
        // callers from editing their result.
        return Collections.unmodifiableCollection(searchReverseAnnotationDoubleClickActions);
    }

    public static SearchReverseAnnotationDoubleClickActionProvider getInstance() {
        return INSTANCE;
    }
}
