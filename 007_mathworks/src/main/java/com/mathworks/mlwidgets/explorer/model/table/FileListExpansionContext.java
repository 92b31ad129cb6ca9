package com.mathworks.mlwidgets.explorer.model.table;

import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.util.AsyncReceiver;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.widgets.grouptable.ExpansionChangeListener;
import com.mathworks.widgets.grouptable.ExpansionContext;
import com.mathworks.widgets.grouptable.GroupingTableTransaction;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.Icon;

/** The children of a folder row: the entries of its {@link UiFileList}. */
public class FileListExpansionContext implements ExpansionContext<FileSystemEntry> {
    private final UiFileList fList;
    private final Runnable fOnClose;
    private final List<ExpansionChangeListener<FileSystemEntry>> fListeners =
            new CopyOnWriteArrayList<ExpansionChangeListener<FileSystemEntry>>();
    private final ParameterRunnable<GroupingTableTransaction<FileSystemEntry>> fListListener =
            new ParameterRunnable<GroupingTableTransaction<FileSystemEntry>>() {
                @Override
                public void run(GroupingTableTransaction<FileSystemEntry> transaction) {
                    for (ExpansionChangeListener<FileSystemEntry> listener : fListeners) {
                        listener.childrenChanged(transaction);
                        listener.hasChildrenChanged();
                    }
                }
            };

    FileListExpansionContext(UiFileList list, Runnable onClose) {
        fList = list;
        fOnClose = onClose;
        fList.addListener(fListListener);
    }

    public UiFileList getList() {
        return fList;
    }

    @Override
    public FileSystemEntry getItem() {
        return fList.getLocationEntry();
    }

    @Override
    public FileSystemEntry createChildPlaceholder() {
        return fList.getLocationEntry();
    }

    @Override
    public Icon getOpenIcon(FileSystemEntry row) {
        return null;
    }

    /** Reads the folder first when it has not been read. */
    @Override
    public boolean hasChildren() {
        if (!fList.isRead()) {
            fList.read();
        }
        return !fList.getEntries().isEmpty();
    }

    /** Sends the entries of the last read (reading the folder first if it was never read). */
    @Override
    public void getChildrenAsynchronously(final AsyncReceiver<FileSystemEntry> out) {
        fList.getRequestQueue().request(new Runnable() {
            @Override
            public void run() {
                if (!fList.isRead()) {
                    fList.read();
                }
                for (FileSystemEntry entry : fList.getEntries()) {
                    if (!out.receive(entry)) {
                        break;
                    }
                }
                out.finished();
            }
        });
    }

    @Override
    public void addListener(ExpansionChangeListener<FileSystemEntry> listener) {
        fListeners.add(listener);
    }

    @Override
    public void removeListener(ExpansionChangeListener<FileSystemEntry> listener) {
        fListeners.remove(listener);
    }

    @Override
    public void close() {
        fList.removeListener(fListListener);
        fOnClose.run();
    }

    @Override
    public void refresh() {
        fList.refresh();
    }
}
