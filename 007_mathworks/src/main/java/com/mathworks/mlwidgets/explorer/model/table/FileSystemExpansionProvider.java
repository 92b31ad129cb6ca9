package com.mathworks.mlwidgets.explorer.model.table;

import com.mathworks.matlab.api.explorer.FileList;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.SearchCriteria;
import com.mathworks.mlwidgets.explorer.model.navigation.NavigationContext;
import com.mathworks.util.Predicate;
import com.mathworks.util.RequestQueue;
import com.mathworks.widgets.grouptable.ExpansionContext;
import com.mathworks.widgets.grouptable.ExpansionProvider;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Gives a folder row of a file view its children, read from the view's file system; the open
 * folders are re-read by the view's refresh daemon.
 */
public class FileSystemExpansionProvider implements ExpansionProvider<FileSystemEntry> {
    private final NavigationContext fContext;
    private final RequestQueue fQueue = new RequestQueue("File list reader");
    private final Map<FileLocation, FileListExpansionContext> fOpen =
            new ConcurrentHashMap<FileLocation, FileListExpansionContext>();
    private final Runnable fRefresh = new Runnable() {
        @Override
        public void run() {
            for (FileListExpansionContext context : fOpen.values()) {
                context.getList().refresh();
            }
        }
    };

    public FileSystemExpansionProvider(NavigationContext context) {
        fContext = context;
        if (context.getRefreshDaemon() != null) {
            context.getRefreshDaemon().add(fRefresh);
        }
    }

    public NavigationContext getNavigationContext() {
        return fContext;
    }

    /** The decoration's value for the entry, from the view's extensions. */
    public <T> T getDecoration(FileSystemEntry entry, com.mathworks.matlab.api.explorer.FileDecoration<T> decoration) {
        return new com.mathworks.mlwidgets.explorer.model.EntryDecorations(entry, fContext.getExtensionRegistry())
                .get(decoration);
    }

    /** Folders open; files have no children. */
    @Override
    public ExpansionContext<FileSystemEntry> openContext(FileSystemEntry item) {
        if (item == null || !item.isFolder()) {
            return null;
        }
        final FileLocation location = item.getLocation();
        final SearchCriteria criteria = fContext.getSearchCriteria();
        final Predicate<FileSystemEntry> filter = fContext.getSearchFilter();
        // the shown folder of a view that searches lists the search's results
        UiFileList list = criteria == null || !location.equals(fContext.getLocation())
                ? new UiFileList(fContext.getSystem(), item, fQueue)
                : new UiFileList(fContext.getSystem(), item, fQueue) {
                    @Override
                    protected FileList readList() throws IOException {
                        return fContext.getSystem().search(location, criteria, filter);
                    }
                };
        FileListExpansionContext context = new FileListExpansionContext(list, new Runnable() {
                    @Override
                    public void run() {
                        fOpen.remove(location);
                    }
                });
        fOpen.put(location, context);
        return context;
    }

    /** The open context of the folder, or null. */
    public FileListExpansionContext getContextIfOpen(FileLocation location) {
        return fOpen.get(location);
    }

    public void dispose() {
        if (fContext.getRefreshDaemon() != null) {
            fContext.getRefreshDaemon().remove(fRefresh);
        }
        fQueue.dispose();
    }
}
