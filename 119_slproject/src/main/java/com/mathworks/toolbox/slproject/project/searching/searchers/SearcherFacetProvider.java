/*
 * Builds a fixed set of searcher facets that all share one string controller: a file-name facet, a
 * text-file facet, and then any facets supplied through OSGi, in that order. provide registers
 * each of them as a child of the facet it is given.
 */
package com.mathworks.toolbox.slproject.project.searching.searchers;

import com.mathworks.toolbox.cmlinkutils.searching.Facet;
import com.mathworks.toolbox.cmlinkutils.searching.controller.FacetController;
import com.mathworks.toolbox.cmlinkutils.searching.searchers.searchdata.SearchData;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.extensions.customization.osgi.OsgiSearcherFacetProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class SearcherFacetProvider {
    private final Collection<AbstractSearcherFacet<File, SearchData<File>, String, ProjectException>> fFacets;

    public SearcherFacetProvider(FacetController<String> controller, ProjectManager manager){
        List<AbstractSearcherFacet<File, SearchData<File>, String, ProjectException>> facetList = new ArrayList<AbstractSearcherFacet<File, SearchData<File>, String, ProjectException>>();
        facetList.add(new FileNameSearcherFacet<ProjectException>(controller));
        facetList.add(new TextFileSearcherFacet(controller,manager));
        facetList.addAll(OsgiSearcherFacetProvider.getInstance().provide(controller, manager));
        // Wrapped as unmodifiable so the set of facets cannot change after construction.
        fFacets = Collections.unmodifiableList(facetList);
    }

    /**
     * Registers the same instances on each call, so calling this on several parent facets shares
     * the same children among them.
     */
    public void provide(Facet<?, File, SearchData<File>, ProjectException> facet) {
        for (Facet child : fFacets) {
            facet.registerChildFacet(child);
        }
    }
}
