/*
 * Holds the graph's effective vertex filter, built from two inner containers that each broadcast
 * every time they are set. A change in the builder container recomputes the cached filter from
 * both inner filters and broadcasts it. A change in the view container clears the builder, and the
 * builder's broadcast then recomputes the cache from the view filter alone. setFilter with a
 * non-null filter skips both inner containers and caches that filter directly, until the next
 * builder broadcast replaces it.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.util;

import com.mathworks.toolbox.shared.computils.filtering.Filter;
import com.mathworks.toolbox.shared.computils.filtering.operators.AndOperator;
import com.mathworks.toolbox.shared.computils.widgets.filtering.BroadcastingFilterContainer;
import com.mathworks.toolbox.shared.computils.widgets.filtering.FilterContainer;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyVertex;
import com.mathworks.toolbox.slproject.project.ProjectManager;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Graph Filter Container that supports two independent
 * filter controls.  A builder container and a view container.
 * The filter value is the combination of the builder and view
 * container.
 */
public class GraphFilterContainer extends BroadcastingFilterContainer<DependencyVertex, ProjectManager, ProjectException> {
    
    /**
     * Builder filter container.
     */
    private final FilterContainer<DependencyVertex, ProjectManager, ProjectException> fBuilder;
    /**
     * View filter container. Setting it clears the builder filter.
     */
    private final FilterContainer<DependencyVertex, ProjectManager, ProjectException> fView;
    /**
     * Cached filter
     */
    private final AtomicReference<Filter<DependencyVertex, ProjectManager, ProjectException>> fFilter = new AtomicReference<>();
    
    public GraphFilterContainer() {
        // The view listener relies on the builder broadcasting each time it is set, even to null
        // when it is already null, which AlwaysBroadcastingFilterContainer does.
        fBuilder = new AlwaysBroadcastingFilterContainer<>();
        fView = new AlwaysBroadcastingFilterContainer<>();
        
        fBuilder.add(new FilterContainer.Listener() {
            @Override
            public void filterChanged() {
                final Filter<DependencyVertex, ProjectManager, ProjectException> builderFilter = fBuilder.getFilter();
                final Filter<DependencyVertex, ProjectManager, ProjectException> viewFilter = fView.getFilter();
                Filter<DependencyVertex, ProjectManager, ProjectException> realFilter = null;
                // If both are set, the result is view AND builder, with the view first. If only
                // one is set, that one is used alone. If neither is set, the result is null and
                // the cache is cleared. For example, a null builder with view V gives V.
                if (builderFilter != null && viewFilter != null) {
                    realFilter = new AndOperator<>(viewFilter, builderFilter);
                } else if (builderFilter != null) {
                    realFilter = builderFilter;
                } else if (viewFilter != null) {
                    realFilter = viewFilter;
                }
                applyFilter(realFilter);
            }
        });
        
        fView.add(new FilterContainer.Listener() {
            @Override
            public void filterChanged() {
                // Clearing the builder fires the listener above, which rebuilds the cache with a
                // null builder, so a new view filter V ends up as V alone.
                fBuilder.setFilter(null);
            }
        });
    }
    
    @Override
    public Filter<DependencyVertex, ProjectManager, ProjectException> getFilter() {
        return fFilter.get();
    }

    @Override
    public void setFilter(final Filter<DependencyVertex, ProjectManager, ProjectException> filter) {        
        // Null goes through the view container, so the chain clears both inner filters and the
        // cache becomes null. A non-null filter leaves the inner containers unchanged.
        if (filter == null) {
            fView.setFilter(null);
        } else {
            applyFilter(filter);
        }
    }
    
    public FilterContainer<DependencyVertex, ProjectManager, ProjectException> getBuilderContainer() { return fBuilder; }
    
    public FilterContainer<DependencyVertex, ProjectManager, ProjectException> getViewContainer() { return fView; }
    
    private void applyFilter(final Filter<DependencyVertex, ProjectManager, ProjectException> filter) {
        // The filter is cached before broadcasting, so listeners that call getFilter see the new
        // value.
        fFilter.set(filter);
        broadcastFilterChange();
    }
    
    private static class AlwaysBroadcastingFilterContainer<T, S, E extends Exception> extends BroadcastingFilterContainer<T, S, E> {
        
        private final AtomicReference<Filter<T, S, E>> fFilter;
        
        AlwaysBroadcastingFilterContainer() {
            fFilter = new AtomicReference<>();
        }

        @Override
        public Filter<T, S, E> getFilter() {
            return fFilter.get();
        }

        @Override
        public void setFilter(final Filter<T, S, E> filter) {
            fFilter.set(filter);
            broadcastFilterChange();
        }
    }
}
