/*
 * Supplies the explorer's file size column by handing construction to the shared SizeColumn. It
 * adds a BlankTooltipAffordance under the column key, declines default sorting and reports no
 * fixed width.
 */
package com.mathworks.toolbox.slproject.project.GUI.explorer.columns;

import com.mathworks.matlab.api.explorer.ExtensionRegistry;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.mlwidgets.explorer.model.table.FileSystemExpansionProvider;
import com.mathworks.mlwidgets.explorer.model.table.SizeColumn;
import com.mathworks.toolbox.slproject.project.GUI.util.BlankTooltipAffordance;
import com.mathworks.widgets.grouptable.GroupingTableColumn;
import com.mathworks.widgets.grouptable.GroupingTableConfiguration;

public class FileSizeColumn implements ProjectColumn {
    public static final String KEY = "size";

    @Override
    public GroupingTableColumn<FileSystemEntry> getColumn(FileSystemExpansionProvider expansionProvider) {
        // A fresh SizeColumn wraps the given expansion provider on every call, and nothing is kept
        // in this object between calls.
        return new SizeColumn(expansionProvider).getColumn();
    }

    @Override
    public void addToolTip(ExtensionRegistry extensionRegistry,
                           GroupingTableConfiguration<FileSystemEntry> config) {
        config.addAffordance(new BlankTooltipAffordance(KEY));
    }

    @Override
    public boolean isDefaultSortedColumn() {
        return false;
    }

    @Override
    public int getFixedWidth() {
        // -1 is returned instead of a width, the same value every column here returns except the
        // icon column.
        return -1;
    }
}
