package com.mathworks.toolbox.slproject.extensions.dependency.GUI.graphview.filters;

import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyGraph;
import com.mathworks.toolbox.slproject.project.util.graph.graph.GraphFilter;

import java.util.Locale;

public enum GraphViewTypes implements GraphViewType
{
    SOURCE(new DerivedFilesFilter()),
    /**
     * DERIVED has no filter, so getFilter returns null for it and callers must allow for that.
     */
    DERIVED(null),
    RUNTIME(new RuntimeFilter());

    private GraphFilter<DependencyGraph> fFilter;

    /**
     * Constructor
     *
     * @param filter
     */
    private GraphViewTypes(GraphFilter<DependencyGraph> filter)
    {
        fFilter = filter;
    }

    public GraphFilter<DependencyGraph> getFilter()
    {
        return fFilter;
    }

    /**
     * Gets a UUID that represents this graph view. This is essentially just a simple wrapper for the enumeration to
     * integrate with our UUID system.
     *
     * @return the UUID for this graph view
     */
    @Override
    public String getUUID()
    {
        // Locale.US keeps the UUID independent of the default locale, e.g. DERIVED always gives
        // "derived", even where the default locale lowercases "I" differently.
        return name().toLowerCase(Locale.US);
    }

}
