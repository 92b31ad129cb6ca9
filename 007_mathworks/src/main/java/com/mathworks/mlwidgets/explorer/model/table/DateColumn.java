package com.mathworks.mlwidgets.explorer.model.table;

import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.widgets.grouptable.GroupingTableColumn;

import java.text.DateFormat;
import java.util.Comparator;

/** The date column of a file view: when the entry was last modified. */
public class DateColumn {
    private final GroupingTableColumn<FileSystemEntry> fColumn;

    public DateColumn(FileSystemExpansionProvider provider) {
        fColumn = new GroupingTableColumn<FileSystemEntry>("date", "Date Modified", true, String.class, null,
                entry -> DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(entry.getDateModified()),
                null, Comparator.comparing(FileSystemEntry::getDateModified), new DateGroupingMode());
    }

    public GroupingTableColumn<FileSystemEntry> getColumn() {
        return fColumn;
    }
}
