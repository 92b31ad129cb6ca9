package com.mathworks.mlwidgets.explorer.model.table;

import com.mathworks.matlab.api.explorer.CoreFileDecoration;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.mlwidgets.explorer.model.EntryDecorations;
import com.mathworks.util.Converter;
import com.mathworks.widgets.grouptable.GroupingTableColumn;

import java.util.Comparator;

/** The type column of a file view: the type name the view's extensions give. */
public class TypeColumn {
    private final GroupingTableColumn<FileSystemEntry> fColumn;

    public TypeColumn(final FileSystemExpansionProvider provider) {
        final Converter<FileSystemEntry, String> type = entry -> {
            String name = new EntryDecorations(entry, provider.getNavigationContext().getExtensionRegistry())
                    .get(CoreFileDecoration.TYPE_NAME);
            return name == null ? "" : name;
        };
        fColumn = new GroupingTableColumn<FileSystemEntry>("type", "Type", true, String.class, null, type, null,
                Comparator.comparing(type::convert), new TypeGroupingMode(provider));
    }

    public GroupingTableColumn<FileSystemEntry> getColumn() {
        return fColumn;
    }
}
