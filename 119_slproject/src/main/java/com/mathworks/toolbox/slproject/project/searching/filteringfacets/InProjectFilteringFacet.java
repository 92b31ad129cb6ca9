/*
 * Narrows search results to files in the project when its boolean parameter is true, and lets
 * every file through when it is false. The filter is rebuilt whenever the controller reports a new
 * parameter value.
 */
package com.mathworks.toolbox.slproject.project.searching.filteringfacets;

import com.mathworks.toolbox.cmlinkutils.filtering.Filter;
import com.mathworks.toolbox.cmlinkutils.filtering.filters.AlwaysTrueFilter;
import com.mathworks.toolbox.cmlinkutils.searching.controller.FacetController;
import com.mathworks.toolbox.cmlinkutils.searching.filteringfacets.AbstractFilteringFacet;
import com.mathworks.toolbox.cmlinkutils.searching.searchers.searchdata.SearchData;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.filtering.filters.InProjectFilter;

import java.io.File;

public final class InProjectFilteringFacet extends AbstractFilteringFacet<File, ProjectManager, Boolean, SearchData<File>, ProjectException> {
    private InProjectFilteringFacet(FacetController<Boolean> controller, ProjectManager manager) {
        super(controller, buildFilter(controller.getParameter()), manager);
    }

    /**
     * Maps the switch to a filter: true gives InProjectFilter and false gives AlwaysTrueFilter.
     * The Boolean is unboxed, so a null value throws NullPointerException.
     */
    private static Filter<File, ProjectManager, ProjectException> buildFilter(Boolean enabled) {
        return ((enabled) ? new InProjectFilter() : new AlwaysTrueFilter());
    }

    /**
     * Instances are made only here because the constructor is private.
     */
    public static InProjectFilteringFacet create(FacetController<Boolean> controller, ProjectManager manager) {
        return new InProjectFilteringFacet(controller, manager);
    }

    /**
     * Returns a fresh filter built from the new value, using the same mapping as at construction.
     */
    @Override
    protected Filter<File, ProjectManager, ProjectException> parameterChangedNotification(Boolean parameter) {
        return buildFilter(parameter);
    }
}
