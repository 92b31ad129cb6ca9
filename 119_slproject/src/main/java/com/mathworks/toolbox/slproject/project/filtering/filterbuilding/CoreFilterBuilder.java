package com.mathworks.toolbox.slproject.project.filtering.filterbuilding;

import com.mathworks.toolbox.cmlinkutils.filtering.Filter;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManager;

import java.io.File;
import java.util.Collection;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Core filter builder. Used for generating filter based on a set of internal and user filter parameters
 */
public class CoreFilterBuilder extends AbstractFilterBuilder {
    /*
    The core filters set on this builder are stored using these members.
     */
    private final AtomicReference<Filter<File, ProjectManager, ProjectException>> fNameFilter = new AtomicReference<>();
    /**
     * Each slot holds at most one filter, and null means that criterion is not applied.
     */
    private final AtomicReference<Filter<File, ProjectManager, ProjectException>> fProjectStatusFilter = new AtomicReference<>();
    private final AtomicReference<Filter<File, ProjectManager, ProjectException>> fFileTypeFilter = new AtomicReference<>();

    /**
     * Sets a filename filter on this filter builder
     *
     * @param f the name filter
     */
    public void setNameFilter(final Filter<File, ProjectManager, ProjectException> f) {
        // Passing null clears the filter. Listeners are notified even when the value is unchanged.
        fNameFilter.set(f);
        broadcastEvent();
    }

    /**
     * Sets a project status filter on this filter builder
     *
     * @param f the project status filter to apply
     */
    public void setProjectStatusFilter(final Filter<File, ProjectManager, ProjectException> f) {
        fProjectStatusFilter.set(f);
        broadcastEvent();
    }

    /**
     * Sets a file type filter on this filter builder
     *
     * @param f the filetype filter to apply to the file
     */
    public void setFileTypeFilter(final Filter<File, ProjectManager, ProjectException> f) {
        fFileTypeFilter.set(f);
        broadcastEvent();
    }

    /**
     * Template method implementation that adds all core filters to the given res collection
     * @param res the list of filters for this operation
     */
    @Override
    protected void addFiltersTo(final Collection<Filter<File, ProjectManager, ProjectException>> res) {
        // Order here is name, file type, then project status, not the field order; it decides
        // nesting in the joined filter.
        addTo(res, fNameFilter);
        addTo(res, fFileTypeFilter);
        addTo(res, fProjectStatusFilter);
    }
}
