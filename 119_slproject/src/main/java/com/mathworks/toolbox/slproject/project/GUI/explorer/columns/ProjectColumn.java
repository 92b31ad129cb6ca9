/*
 * Declares what every explorer column supplies: the table column built for a given expansion
 * provider, a tooltip affordance added to the table configuration, a fixed width, and whether it
 * is the default sort column.
 */
package com.mathworks.toolbox.slproject.project.GUI.explorer.columns;

import com.mathworks.matlab.api.explorer.ExtensionRegistry;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.mlwidgets.explorer.model.table.FileSystemExpansionProvider;
import com.mathworks.widgets.grouptable.GroupingTableColumn;
import com.mathworks.widgets.grouptable.GroupingTableConfiguration;

/**
 * A column of the project explorer table.
 */
public interface ProjectColumn {
    GroupingTableColumn<FileSystemEntry> getColumn(FileSystemExpansionProvider expansionProvider);

    void addToolTip(ExtensionRegistry extensionRegistry,
                    GroupingTableConfiguration<FileSystemEntry> config);

    int getFixedWidth();

    boolean isDefaultSortedColumn();
}
