/*
 * Supplies searcher facets for a ProjectManager, wired to the given FacetController. The four type
 * parameters pass straight through to AbstractSearcherFacet, and the third also types the
 * controller.
 */
package com.mathworks.toolbox.slproject.project.extensions.customization;

import com.mathworks.toolbox.cmlinkutils.searching.controller.FacetController;
import com.mathworks.toolbox.cmlinkutils.searching.searchers.searchdata.SearchData;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.searching.searchers.AbstractSearcherFacet;

import java.util.Collection;

public interface SearcherFacetProvider<T, S extends SearchData<T>, U, E extends Exception> {

    public Collection<AbstractSearcherFacet<T, S, U, E>> provide(FacetController<U> facetController, ProjectManager projectManager);
}
