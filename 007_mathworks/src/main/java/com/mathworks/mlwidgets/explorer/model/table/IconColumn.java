package com.mathworks.mlwidgets.explorer.model.table;

import com.mathworks.matlab.api.explorer.CoreFileDecoration;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.mlwidgets.explorer.model.EntryDecorations;
import com.mathworks.util.Converter;
import com.mathworks.widgets.grouptable.GroupingTableColumn;

import java.util.Comparator;

import javax.swing.Icon;

/** The icon column of a file view: the icon the view's extensions give; it groups by type. */
public class IconColumn {
    private final GroupingTableColumn<FileSystemEntry> fColumn;

    public IconColumn(final FileSystemExpansionProvider provider) {
        Converter<FileSystemEntry, Icon> icon = entry -> new EntryDecorations(entry,
                provider.getNavigationContext().getExtensionRegistry()).get(CoreFileDecoration.ICON);
        fColumn = new GroupingTableColumn<FileSystemEntry>("icon", "", false, Icon.class, null, icon, null,
                Comparator.comparing((FileSystemEntry entry) -> !entry.isFolder()), new TypeGroupingMode(provider));
    }

    public GroupingTableColumn<FileSystemEntry> getColumn() {
        return fColumn;
    }
}
