/*
 * Pairs a file filter with a file list provider and an optional display name. toString shows that
 * name when one is given, and otherwise falls back to the default Object text. Both constructors
 * are package-private.
 */
package com.mathworks.toolbox.slproject.project.GUI.explorer.treeview.prefilters;

import com.mathworks.toolbox.cmlinkutils.filtering.Filter;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.explorer.filesystems.switchable.FileListProvider;
import com.mathworks.toolbox.slproject.project.ProjectManager;

import java.io.File;

public class FilteredFileListProvider {
    private final Filter<File, ProjectManager, ProjectException> iFilter;
    private final String iName;
    private FileListProvider iProvider;

    FilteredFileListProvider(Filter<File, ProjectManager, ProjectException> filter,
                             FileListProvider listProvider) {
        // Leaves the name null, so toString uses Object's default.
        this(filter, listProvider, null);
    }

    FilteredFileListProvider(Filter<File, ProjectManager, ProjectException> filter,
                             FileListProvider listProvider,
                             String name) {
        iFilter = filter;
        iName = name;
        iProvider = listProvider;
    }

    Filter<File, ProjectManager, ProjectException> getFilter() {
        return iFilter;
    }

    FileListProvider getListProvider() {
        return iProvider;
    }

    @Override
    public String toString() {
        if (iName != null) {
            return iName;
        }

        return super.toString();
    }
}
