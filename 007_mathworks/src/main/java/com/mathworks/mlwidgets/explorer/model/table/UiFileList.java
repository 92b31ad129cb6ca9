package com.mathworks.mlwidgets.explorer.model.table;

import com.mathworks.matlab.api.explorer.FileList;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystem;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.util.AsyncReceiver;
import com.mathworks.util.Log;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.RequestQueue;
import com.mathworks.widgets.grouptable.GroupingTableTransaction;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The entries of one folder as a view shows them. Each refresh reads the folder again on the
 * request queue and hands the listeners what was added, removed or changed since the last read.
 */
public class UiFileList {
    private final FileSystem fSystem;
    private final FileSystemEntry fLocationEntry;
    private final RequestQueue fQueue;
    private final List<ParameterRunnable<GroupingTableTransaction<FileSystemEntry>>> fListeners =
            new CopyOnWriteArrayList<ParameterRunnable<GroupingTableTransaction<FileSystemEntry>>>();
    private Map<FileLocation, FileSystemEntry> fEntries = new LinkedHashMap<FileLocation, FileSystemEntry>();
    private volatile boolean fRead;

    public UiFileList(FileSystem system, FileSystemEntry locationEntry, RequestQueue queue) {
        fSystem = system;
        fLocationEntry = locationEntry;
        fQueue = queue;
    }

    public FileSystemEntry getLocationEntry() {
        return fLocationEntry;
    }

    public FileLocation getLocation() {
        return fLocationEntry.getLocation();
    }

    /** The queue the folder is read on; a request made after a refresh runs once it is read. */
    public RequestQueue getRequestQueue() {
        return fQueue;
    }

    public void addListener(ParameterRunnable<GroupingTableTransaction<FileSystemEntry>> listener) {
        fListeners.add(listener);
    }

    public void removeListener(ParameterRunnable<GroupingTableTransaction<FileSystemEntry>> listener) {
        fListeners.remove(listener);
    }

    public boolean isRead() {
        return fRead;
    }

    /** The entries of the last read. */
    public synchronized List<FileSystemEntry> getEntries() {
        return new ArrayList<FileSystemEntry>(fEntries.values());
    }

    /** The entry of the location from the last read, or null. */
    public synchronized FileSystemEntry getEntryIfCached(FileLocation location) {
        return location.equals(fLocationEntry.getLocation()) ? fLocationEntry : fEntries.get(location);
    }

    /** The entry's decorations (or the folder's entries) changed: the folder is read again. */
    public void markStale(FileLocation location, FileSystemEntry entry) {
        refresh();
    }

    public void refresh() {
        fQueue.request(new Runnable() {
            @Override
            public void run() {
                read();
            }
        });
    }

    /** The entries to list: the folder's (a list of search results reads what the search finds). */
    protected FileList readList() throws IOException {
        return fSystem.getList(fLocationEntry.getLocation());
    }

    /** Reads the folder on this thread and tells the listeners what changed. */
    public void read() {
        final Map<FileLocation, FileSystemEntry> now = new LinkedHashMap<FileLocation, FileSystemEntry>();
        try {
            FileList list = readList();
            list.readFilesAndFolders(new AsyncReceiver<FileSystemEntry>() {
                @Override
                public boolean receive(FileSystemEntry entry) {
                    now.put(entry.getLocation(), entry);
                    return true;
                }
            });
        } catch (IOException x) {
            Log.logException(x);
            fRead = true;
            return;
        }
        GroupingTableTransaction<FileSystemEntry> transaction = new GroupingTableTransaction<FileSystemEntry>();
        synchronized (this) {
            for (Map.Entry<FileLocation, FileSystemEntry> old : fEntries.entrySet()) {
                if (!now.containsKey(old.getKey())) {
                    transaction.add(GroupingTableTransaction.Type.REMOVE, old.getValue());
                }
            }
            for (Map.Entry<FileLocation, FileSystemEntry> entry : now.entrySet()) {
                FileSystemEntry old = fEntries.get(entry.getKey());
                if (old == null) {
                    transaction.add(GroupingTableTransaction.Type.ADD, entry.getValue());
                } else if (!old.matches(entry.getValue())) {
                    transaction.add(GroupingTableTransaction.Type.CHANGE, entry.getValue());
                }
            }
            fEntries = now;
            fRead = true;
        }
        if (transaction.iterator().hasNext()) {
            for (ParameterRunnable<GroupingTableTransaction<FileSystemEntry>> listener : fListeners) {
                listener.run(transaction);
            }
        }
    }
}
