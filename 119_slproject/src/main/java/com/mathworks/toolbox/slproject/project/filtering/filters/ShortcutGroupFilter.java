package com.mathworks.toolbox.slproject.project.filtering.filters;

import com.mathworks.toolbox.cmlinkutils.filtering.Filter;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPoint;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointGroup;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.io.File;

/**
 * Filters by a particular shortcut group.
 */
public class ShortcutGroupFilter extends IsInProjectRootFilter {
    private final String fGroupUUID;
    private final String fName; // Not used in the filtering - just for description.

    /**
     * Creates a new instance of the class to filter by the specified group.
     *
     * @param group group.
     */
    public ShortcutGroupFilter(final EntryPointGroup group) {
        // Only the UUID is used for matching, so a group renamed later still matches, and groups
        // sharing a name do not.
        fGroupUUID = group.getUUID();
        fName = group.getName();
    }

    /**
     * Returns whether a filter should be applied, under the assumption that it is in scope.
     *
     * @param f the file to test
     * @return true if it passes, false otherwise
     */
    @Override
    protected boolean accept(File f, ProjectManager condition) throws ProjectException {
        EntryPoint ep = condition.getEntryPointManager().getEntryPoint(f);
        // Files with no entry point never match.
        return ep == null ? false : matchUUID(ep);
    }

    private boolean matchUUID(EntryPoint ep) {
        EntryPointGroup group = ep.getGroup();
        if (group == null) {
            // An entry point with no group matches only when the filtered group had a null UUID.
            return fGroupUUID == null;
        }
        // The entry point's group UUID is dereferenced here, so it is expected to be non-null
        // whenever a group exists.
        return group.getUUID().equals(fGroupUUID);
    }

    /**
     * Gets a human-readable description.
     *
     * @return a string describing this filter.
     */
    @Override
    public String getDescription() {
        return SlProjectResources.getFilterString("filter.name.hasShortcutGroup", fName);
    }

    /**
     * Gets a human-readable description relative to a dominant filter of this filter.
     *
     * @param dominator the dominant filter - does not need to be the parent of this filter
     * @return a string describing this filter.
     */
    public String getDescription(Filter<File, ProjectManager, ProjectException> dominator) {
        return getDescription();
    }
}
