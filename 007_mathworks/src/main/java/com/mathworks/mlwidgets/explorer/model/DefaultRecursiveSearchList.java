package com.mathworks.mlwidgets.explorer.model;

import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystem;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.SearchCriteria;
import com.mathworks.util.AsyncReceiver;
import com.mathworks.util.Predicate;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The entries below a folder of any file system that meet the search criteria and the filter,
 * found through the file system's own listings, folder by folder, each folder's matches before
 * its subfolders' ones. A receiver that answers false stops the search.
 */
public class DefaultRecursiveSearchList extends AbstractFileList {
    private final SearchCriteria fCriteria;
    private final Predicate<FileSystemEntry> fFilter;

    public DefaultRecursiveSearchList(FileSystem fileSystem, FileSystemEntry root, SearchCriteria criteria,
                                      Predicate<FileSystemEntry> filter) throws IOException {
        super(fileSystem, root.getLocation());
        fCriteria = criteria;
        fFilter = filter;
    }

    @Override
    public void readFilesAndFolders(AsyncReceiver<FileSystemEntry> receiver) throws IOException {
        searchBelow(getLocation(), receiver);
    }

    private boolean searchBelow(FileLocation location, AsyncReceiver<FileSystemEntry> receiver) throws IOException {
        final List<FileSystemEntry> entries = new ArrayList<FileSystemEntry>();
        getFileSystem().getList(location).readFilesAndFolders(new AsyncReceiver<FileSystemEntry>() {
            @Override
            public boolean receive(FileSystemEntry entry) {
                entries.add(entry);
                return true;
            }
        });
        for (FileSystemEntry entry : entries) {
            if ((fCriteria == null || fCriteria.accept(entry)) && (fFilter == null || fFilter.accept(entry))
                    && !receiver.receive(entry)) {
                return false;
            }
        }
        for (FileSystemEntry entry : entries) {
            if (entry.isFolder() && !searchBelow(entry.getLocation(), receiver)) {
                return false;
            }
        }
        return true;
    }
}
