package com.mathworks.mlwidgets.explorer.model.table;

import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.widgets.grouptable.GroupingTableColumn;

import java.util.Comparator;

/** The size column of a file view: a file's size in KB (none for folders), sorted by bytes. */
public class SizeColumn {
    private final GroupingTableColumn<FileSystemEntry> fColumn;

    public SizeColumn(FileSystemExpansionProvider provider) {
        fColumn = new GroupingTableColumn<FileSystemEntry>("size", "Size", true, String.class, null,
                entry -> entry.isFolder() ? "" : ((entry.getSize() + 1023) / 1024) + " KB", null,
                Comparator.comparingLong((FileSystemEntry entry) -> entry.isFolder() ? -1 : entry.getSize()),
                new SizeGroupingMode());
    }

    public GroupingTableColumn<FileSystemEntry> getColumn() {
        return fColumn;
    }
}
