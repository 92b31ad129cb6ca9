/*
 * Combines every SearchDataHierarchicalNodeFactoryProvider registered in the ImplementorsCache
 * into one provider of the same interface. The registered providers are collected once, when the
 * singleton is built during class initialization. Each provide call then asks every one of them in
 * turn, passing the same ProjectManager, and merges their node factories into one collection.
 * Callers reach it through getInstance.
 */
package com.mathworks.toolbox.slproject.project.extensions.customization.osgi;

import com.mathworks.toolbox.cmlinkutils.searching.searchers.searchdata.AbstractSearchData;
import com.mathworks.toolbox.slproject.project.GUI.searching.hierarchicalnodes.nodefactory.AbstractInstanceHierarchicalNodeFactory;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.extensions.customization.SearchDataHierarchicalNodeFactoryProvider;
import com.mathworks.util.ImplementorsCache;
import com.mathworks.util.ImplementorsCacheFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class OsgiSearchDataHierarchicalNodeFactoryProvider
        implements SearchDataHierarchicalNodeFactoryProvider {
    private final static SearchDataHierarchicalNodeFactoryProvider INSTANCE = new OsgiSearchDataHierarchicalNodeFactoryProvider();

    /**
     * Held in the order in which the cache's collection iterates, which sets the order of
     * factories in the merged result.
     */
    private final Collection<SearchDataHierarchicalNodeFactoryProvider> fFactories;

    private OsgiSearchDataHierarchicalNodeFactoryProvider() {
        ImplementorsCache implementorsCache = ImplementorsCacheFactory.getInstance();
        fFactories = new ArrayList<SearchDataHierarchicalNodeFactoryProvider>();
        for (SearchDataHierarchicalNodeFactoryProvider factory : implementorsCache.getImplementors(
                SearchDataHierarchicalNodeFactoryProvider.class)) {
            fFactories.add(factory);
        }
    }

    @Override
    public Collection<AbstractInstanceHierarchicalNodeFactory<AbstractSearchData>> provide(
            ProjectManager projectManager) {
        Collection<AbstractInstanceHierarchicalNodeFactory<AbstractSearchData>> projectUIExtensions
                = new ArrayList<AbstractInstanceHierarchicalNodeFactory<AbstractSearchData>>();
        for (SearchDataHierarchicalNodeFactoryProvider factory : fFactories) {
            // addAll keeps duplicates, so a factory returned by two providers appears twice; a
            // provider returning an empty collection adds nothing.
            projectUIExtensions.addAll(factory.provide(projectManager));
        }

        // The merged list is rebuilt on every call and handed out read-only.
        return Collections.unmodifiableCollection(projectUIExtensions);
    }

    public static SearchDataHierarchicalNodeFactoryProvider getInstance() {
        return INSTANCE;
    }

}
