package com.mathworks.mlwidgets.explorer.model.table;

import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.mlwidgets.explorer.model.ExplorerResources;
import com.mathworks.mlwidgets.explorer.util.MLFileSystemUtils;
import com.mathworks.mlwidgets.explorer.util.UiFileSystemUtils;
import com.mathworks.mlwidgets.explorer.widgets.table.FileNameEditor;
import com.mathworks.mlwidgets.explorer.widgets.table.FileTable;
import com.mathworks.mwswing.validation.Validity;
import com.mathworks.widgets.ValidityWithHelp;
import com.mathworks.widgets.grouptable.CloseableEditor;
import com.mathworks.widgets.grouptable.GroupingTable;
import com.mathworks.widgets.grouptable.GroupingTableColumn;
import com.mathworks.widgets.grouptable.GroupingTableEditor;

import java.awt.Component;
import java.util.Comparator;

/**
 * The name column of a file view: folders before files, names in display order; a name is edited
 * in place and checked by the rename rules.
 */
public class NameColumn {
    private final GroupingTableColumn<FileSystemEntry> fColumn;

    public NameColumn(FileSystemExpansionProvider provider) {
        Comparator<FileSystemEntry> order = Comparator.comparing((FileSystemEntry entry) -> !entry.isFolder())
                .thenComparing((a, b) -> UiFileSystemUtils.compareFileNamesForDisplay(a.getName(), b.getName()));
        fColumn = new GroupingTableColumn<FileSystemEntry>("name", ExplorerResources.getString("table.name"), false,
                String.class, null, FileSystemEntry::getName, new Editor(), order);
    }

    public GroupingTableColumn<FileSystemEntry> getColumn() {
        return fColumn;
    }

    /** The table's rename handler applies an accepted name. */
    private static final class Editor implements GroupingTableEditor<FileSystemEntry> {
        @Override
        public boolean isEditable(FileSystemEntry node) {
            return node != null;
        }

        @Override
        public ValidityWithHelp validateEdit(FileSystemEntry node, String newValue) {
            return node == null || newValue == null ? new ValidityWithHelp(Validity.INVALID)
                    : MLFileSystemUtils.validateRename(node, newValue);
        }

        @Override
        public FileSystemEntry edit(Component source, FileSystemEntry node, String newValue) {
            return null;
        }

        @Override
        public CloseableEditor createCellEditor(GroupingTable<FileSystemEntry> table) {
            return new FileNameEditor((FileTable) table).getEditor();
        }
    }
}
