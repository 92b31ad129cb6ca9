package com.mathworks.mlwidgets.explorer.model.actions;

import com.mathworks.matlab.api.explorer.ActionInput;
import com.mathworks.matlab.api.explorer.FileDecoration;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.mlwidgets.explorer.model.EntryDecorations;
import com.mathworks.mlwidgets.explorer.widgets.table.FileTable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

/** The input of an action run from a file table: its selection and the folder it shows. */
public class TableActionInput implements ActionInput {
    private final FileTable fTable;
    private final List<FileSystemEntry> fSelection;

    public TableActionInput(FileTable table) {
        this(table, table.getSelectedItems());
    }

    public TableActionInput(FileTable table, List<FileSystemEntry> selection) {
        fTable = table;
        fSelection = new ArrayList<FileSystemEntry>(selection);
    }

    public FileTable getTable() {
        return fTable;
    }

    @Override
    public JComponent getComponent() {
        return fTable;
    }

    @Override
    public boolean isSearching() {
        return fTable.getContext().isSearching();
    }

    @Override
    public FileSystemEntry getLocation() {
        try {
            return fTable.getContext().getLocationEntry();
        } catch (IOException x) {
            return null;
        }
    }

    @Override
    public List<FileSystemEntry> getSelection() {
        return new ArrayList<FileSystemEntry>(fSelection);
    }

    @Override
    public FileSystemEntry[] getSelectionArray() {
        return fSelection.toArray(new FileSystemEntry[0]);
    }

    @Override
    public <T> T getDecoration(FileSystemEntry entry, FileDecoration<T> decoration) {
        return new EntryDecorations(entry, fTable.getContext().getExtensionRegistry()).get(decoration);
    }
}
