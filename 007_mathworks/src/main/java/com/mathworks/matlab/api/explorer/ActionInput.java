package com.mathworks.matlab.api.explorer;

import java.util.List;

import javax.swing.JComponent;

/** What an action runs on: the selected entries of a view and the location the view shows. */
public interface ActionInput {

    JComponent getComponent();

    boolean isSearching();

    FileSystemEntry getLocation();

    List<FileSystemEntry> getSelection();

    FileSystemEntry[] getSelectionArray();

    <T> T getDecoration(FileSystemEntry entry, FileDecoration<T> decoration);
}
