/*
 * Supplies the modified-date column by delegating to the explorer's standard DateColumn. It has a
 * blank tooltip, is not the default sort column and has no fixed width.
 */
package com.mathworks.toolbox.slproject.project.GUI.explorer.columns;

import com.mathworks.matlab.api.explorer.ExtensionRegistry;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.mlwidgets.explorer.model.table.DateColumn;
import com.mathworks.mlwidgets.explorer.model.table.FileSystemExpansionProvider;
import com.mathworks.toolbox.slproject.project.GUI.util.BlankTooltipAffordance;
import com.mathworks.widgets.grouptable.GroupingTableColumn;
import com.mathworks.widgets.grouptable.GroupingTableConfiguration;

public class FileDateColumn implements ProjectColumn {

    public static final String KEY = "modified";

    public GroupingTableColumn<FileSystemEntry> getColumn(FileSystemExpansionProvider expansionProvider) {
        // A new DateColumn is built on each call from the given expansion provider.
        return new DateColumn(expansionProvider).getColumn();
    }

    public void addToolTip(ExtensionRegistry registry, GroupingTableConfiguration<FileSystemEntry> configuration) {
        // Registers a BlankTooltipAffordance under the column's key, whereas the name and icon
        // columns register a file-name DecorationToolTip.
        BlankTooltipAffordance tooltip = new BlankTooltipAffordance(KEY);
        configuration.addAffordance(tooltip);
    }

    public boolean isDefaultSortedColumn() {
        return false;
    }

    public int getFixedWidth() {
        return -1;
    }
}
