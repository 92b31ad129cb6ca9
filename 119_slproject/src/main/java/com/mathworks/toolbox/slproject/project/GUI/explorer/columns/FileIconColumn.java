/*
 * Supplies the project explorer's icon column. The column itself is built by the shared IconColumn
 * from the expansion provider, and its width is fixed. Its tooltip is a DecorationToolTip under
 * the column key that shows the project file-name decorator found through the extension registry.
 */
package com.mathworks.toolbox.slproject.project.GUI.explorer.columns;

import com.mathworks.matlab.api.explorer.ExtensionRegistry;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.mlwidgets.explorer.model.DecorationToolTip;
import com.mathworks.mlwidgets.explorer.model.table.FileSystemExpansionProvider;
import com.mathworks.mlwidgets.explorer.model.table.IconColumn;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.project.ProjectFileInfoProvider;
import com.mathworks.util.ResolutionUtils;
import com.mathworks.widgets.grouptable.GroupingTableColumn;
import com.mathworks.widgets.grouptable.GroupingTableConfiguration;

/**
 * File icon.
 */
public class FileIconColumn implements ProjectColumn {
    /**
     * Computed once when the class loads, so a later change in display scaling does not alter this
     * value.
     */
    private static final int ICON_WIDTH = ResolutionUtils.scaleSize(35);

    protected static final String KEY = "icon";

    @Override
    public GroupingTableColumn<FileSystemEntry> getColumn(FileSystemExpansionProvider expansionProvider) {
        IconColumn iconColumn = new IconColumn(expansionProvider);
        return iconColumn.getColumn();
    }

    @Override
    public void addToolTip(ExtensionRegistry extensionRegistry,
                           GroupingTableConfiguration<FileSystemEntry> config) {
        config.addAffordance(new DecorationToolTip(KEY, ProjectFileInfoProvider.FILE_NAME_DECORATOR,
            null, extensionRegistry, null));
    }

    @Override
    public boolean isDefaultSortedColumn() {
        // Never the default sort column, so the table's initial sort has to come from another
        // column.
        return false;
    }

    @Override
    public int getFixedWidth() {
        return ICON_WIDTH;
    }
}
