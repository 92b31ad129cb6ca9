/*
 * Joins the searcher facets of every SearcherFacetProvider registered in the ImplementorsCache
 * behind one provider. The static block builds the single instance at class initialization, which
 * looks up the registered providers once. provide then passes the same FacetController and
 * ProjectManager to each provider and pools the facets they return. getInstance returns the
 * instance with raw types, so callers supply the type parameters at the point of use.
 */
package com.mathworks.toolbox.slproject.project.extensions.customization.osgi;

import com.mathworks.toolbox.cmlinkutils.searching.controller.FacetController;
import com.mathworks.toolbox.cmlinkutils.searching.searchers.searchdata.SearchData;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.extensions.customization.SearcherFacetProvider;
import com.mathworks.toolbox.slproject.project.searching.searchers.AbstractSearcherFacet;
import com.mathworks.util.ImplementorsCache;
import com.mathworks.util.ImplementorsCacheFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

public class OsgiSearcherFacetProvider<T, S extends SearchData<T>, U, E extends Exception>
        implements SearcherFacetProvider<T, S, U, E> {
    private final static SearcherFacetProvider INSTANCE;

    private final Collection<SearcherFacetProvider<T, S, U, E>> fSearcherFacets;

    static {
        INSTANCE = new OsgiSearcherFacetProvider();
    }

    private OsgiSearcherFacetProvider() {
        ImplementorsCache implementorsCache = ImplementorsCacheFactory.getInstance();
        fSearcherFacets = new ArrayList<SearcherFacetProvider<T, S, U, E>>();
        // The cache is queried by the raw SearcherFacetProvider class, so each returned provider
        // is treated as having this instance's type arguments.
        for (SearcherFacetProvider<T, S, U, E> searcherFacet : implementorsCache.getImplementors(SearcherFacetProvider.class)) {
            fSearcherFacets.add(searcherFacet);
        }
    }

    @Override
    public Collection<AbstractSearcherFacet<T, S, U, E>> provide(FacetController<U> facet,
                                                                 ProjectManager projectManager) {
        // A HashSet drops facets that are equal by equals and hashCode across providers, and its
        // iteration order does not follow provider order.
        Collection<AbstractSearcherFacet<T, S, U, E>> searcherFacets = new HashSet<AbstractSearcherFacet<T, S, U, E>>();
        for (SearcherFacetProvider<T, S, U, E> provider : fSearcherFacets) {
            searcherFacets.addAll(provider.provide(facet, projectManager));
        }
        // Returned as a mutable set built for this call.
        return searcherFacets;
    }

    public static SearcherFacetProvider getInstance() {
        return INSTANCE;
    }
}
