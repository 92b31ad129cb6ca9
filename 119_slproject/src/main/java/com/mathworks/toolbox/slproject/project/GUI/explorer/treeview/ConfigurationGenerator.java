/*
 * Declares a factory that builds a grouping table configuration of file system entries from an
 * expansion provider and reports failure as a ProjectException.
 */
package com.mathworks.toolbox.slproject.project.GUI.explorer.treeview;

import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.mlwidgets.explorer.model.table.FileSystemExpansionProvider;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.widgets.grouptable.GroupingTableConfiguration;

public interface ConfigurationGenerator {
    GroupingTableConfiguration<FileSystemEntry> create(final FileSystemExpansionProvider fileSystemExpansionProvider) throws ProjectException;
}
