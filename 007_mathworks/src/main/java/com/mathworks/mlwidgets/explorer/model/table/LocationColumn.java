package com.mathworks.mlwidgets.explorer.model.table;

import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.widgets.grouptable.GroupingTableColumn;

/** The folder of each entry, as search results show it. */
public class LocationColumn {
    private final GroupingTableColumn<FileSystemEntry> fColumn = new GroupingTableColumn<FileSystemEntry>(
            "location", "Location", true, entry -> {
                FileLocation parent = entry.getLocation().getParent();
                return parent == null ? "" : parent.toString();
            });

    public GroupingTableColumn<FileSystemEntry> getColumn() {
        return fColumn;
    }
}
