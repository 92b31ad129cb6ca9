package com.mathworks.mlwidgets.explorer.widgets.table;

import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystem;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.FileSystemTransaction;
import com.mathworks.matlab.api.explorer.NewFileTemplate;
import com.mathworks.matlab.api.explorer.SearchCriteria;
import com.mathworks.matlab.api.explorer.FileDecoration;
import com.mathworks.mlwidgets.explorer.model.EntryDecorations;
import com.mathworks.mlwidgets.explorer.model.actions.ActionManager;
import com.mathworks.mlwidgets.explorer.model.navigation.NavigationContext;
import com.mathworks.mlwidgets.explorer.model.table.FileListExpansionContext;
import com.mathworks.mlwidgets.explorer.model.table.FileSystemExpansionProvider;
import com.mathworks.mlwidgets.explorer.model.table.UiFileList;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.widgets.grouptable.ExpansionProvider;
import com.mathworks.mlwidgets.explorer.model.navigation.NavigationListener;
import com.mathworks.mlwidgets.explorer.util.MLFileSystemUtils;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.Log;
import com.mathworks.widgets.ValidityWithHelp;
import com.mathworks.mwswing.validation.Validity;
import com.mathworks.widgets.grouptable.GroupingTable;
import com.mathworks.widgets.grouptable.GroupingTableColumn;
import com.mathworks.widgets.grouptable.GroupingTableConfiguration;
import com.mathworks.widgets.grouptable.GroupingTableModel;
import com.mathworks.widgets.grouptable.GroupingTableRow;
import com.mathworks.widgets.grouptable.PairingEditorWrapper;
import com.mathworks.widgets.WorkMonitor;

import java.io.IOException;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * The table of a file view: the entries of the folder its navigation context shows, with new
 * files and folders, renames and deletes made through the context's file system.
 */
public class FileTable extends GroupingTable<FileSystemEntry> {
    private static final int PENDING_POLL_MS = 50;

    private final NavigationContext fContext;
    private final Runnable fCreateFileHandler;
    private Runnable fFindInvoker;
    private ActionManager fActionManager;
    private int fLeftMargin;
    private final NavigationListener fNavigationListener = new NavigationListener() {
        @Override
        public void navigationChange(FileLocation oldLocation, FileLocation newLocation) {
            showLocation();
        }

        @Override
        public void searchStarted(SearchCriteria criteria) {
            showLocation();
        }

        @Override
        public void searchEnded() {
            showLocation();
        }
    };

    /**
     * @param createFileHandler run when the user asks for a new file without naming a template;
     *                          null for none
     */
    public FileTable(NavigationContext context, Runnable createFileHandler, GroupingTableModel<FileSystemEntry> model) {
        super(model);
        fContext = context;
        fCreateFileHandler = createFileHandler;
        model.setRenameHandler(new RenameHandler());
        context.addNavigationListener(fNavigationListener);
        showLocation();
    }

    /**
     * A table over a model of the configuration.
     *
     * @param findInvoker run by the view's Find Files action; null for none
     */
    public FileTable(NavigationContext context, WorkMonitor workMonitor, Runnable findInvoker,
                     GroupingTableConfiguration<FileSystemEntry> configuration) {
        this(context, null, new GroupingTableModel<FileSystemEntry>(configuration, workMonitor));
        fFindInvoker = findInvoker;
    }

    /** What the view's Find Files action runs, or null. */
    public Runnable getFindInvoker() {
        return fFindInvoker;
    }

    /** The component the table's actions and key bindings are on: the table itself. */
    public JComponent getDefaultComponent() {
        return this;
    }

    /** The space left of each row's first cell, in pixels. */
    public int getLeftMargin() {
        return fLeftMargin;
    }

    public void setLeftMargin(int margin) {
        fLeftMargin = margin;
        setBorder(BorderFactory.createEmptyBorder(0, margin, 0, 0));
    }

    public NavigationContext getContext() {
        return fContext;
    }

    /** The provider of the folder rows' children among the table's, or null. */
    public FileSystemExpansionProvider getFileSystemExpansionProvider() {
        for (ExpansionProvider<FileSystemEntry> provider : getConfiguration().getExpansionProviders()) {
            if (provider instanceof FileSystemExpansionProvider) {
                return (FileSystemExpansionProvider) provider;
            }
        }
        return null;
    }

    /** The list of the folder as the table shows it, or null when the folder is not open. */
    public UiFileList getList(FileSystemEntry folder) {
        FileSystemExpansionProvider provider = getFileSystemExpansionProvider();
        FileListExpansionContext context = provider == null ? null : provider.getContextIfOpen(folder.getLocation());
        return context == null ? null : context.getList();
    }

    /** The decoration's value for the entry, from the context's extensions, computed on this thread. */
    public Object getDecoration(FileSystemEntry entry, FileDecoration<?> decoration) {
        return new EntryDecorations(entry, fContext.getExtensionRegistry()).get(decoration);
    }

    /**
     * @param allowPreliminary whether a value shown until the final one is known will do; every
     *                         value is final here, as it is computed on this thread
     */
    public Object getDecoration(FileSystemEntry entry, boolean allowPreliminary, FileDecoration<?> decoration) {
        return getDecoration(entry, decoration);
    }

    /** Computes the decoration's value off the event thread and hands it to the receiver on it. */
    public <T> void getDecorationAsynchronously(final FileSystemEntry entry, final FileDecoration<T> decoration,
                                                final ParameterRunnable<T> receiver) {
        Thread thread = new Thread(() -> {
            final T value = new EntryDecorations(entry, fContext.getExtensionRegistry()).get(decoration);
            SwingUtilities.invokeLater(() -> receiver.run(value));
        }, "File decoration");
        thread.setDaemon(true);
        thread.start();
    }

    /** The manager of the actions on this table, once one is set. */
    public ActionManager getActionManager() {
        return fActionManager;
    }

    public void setActionManager(ActionManager manager) {
        fActionManager = manager;
    }

    /** Edits the name of the entry in the row. */
    public void rename(int row) {
        FileSystemEntry entry = get(row);
        if (entry != null) {
            startRenameMode(entry);
        }
    }

    /** Lists the folder the context shows. */
    private void showLocation() {
        try {
            getGroupingModel().setLocation(fContext.getLocationEntry());
        } catch (IOException x) {
            Log.logException(x);
        }
    }

    /** The folder that a new file goes to: the selected folder, else the one shown. */
    private FileLocation getTargetFolder() {
        List<FileSystemEntry> selection = getSelectedItems();
        if (selection.size() == 1 && selection.get(0).isFolder()) {
            return selection.get(0).getLocation();
        }
        return fContext.getLocation();
    }

    private FileLocation unique(FileLocation folder, String name) {
        FileSystem system = fContext.getSystem();
        FileLocation candidate = new FileLocation(folder, name);
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String extension = dot > 0 ? name.substring(dot) : "";
        for (int i = 1; system.exists(candidate); i++) {
            candidate = new FileLocation(folder, base + i + extension);
        }
        return candidate;
    }

    /** Makes a folder "New Folder" (numbered if taken) and starts renaming it. */
    public void createNewFolder() {
        FileLocation location = unique(getTargetFolder(), "New Folder");
        try {
            FileSystemTransaction transaction = fContext.getSystem().createTransaction();
            try {
                transaction.createDirectory(location);
            } finally {
                transaction.close();
            }
            showCreated(location);
        } catch (IOException x) {
            MJOptionPane.showMessageDialog(this, x.getMessage());
        }
    }

    /** Makes a file of the template (numbered if its name is taken) and starts renaming it. */
    public void createNewFile(NewFileTemplate template) {
        if (template == null) {
            if (fCreateFileHandler != null) {
                fCreateFileHandler.run();
            }
            return;
        }
        FileLocation folder = getTargetFolder();
        FileLocation location = unique(folder, template.getDefaultFileName(fContext.getSystem(), folder));
        try {
            FileSystemTransaction transaction = fContext.getSystem().createTransaction();
            try {
                template.writeDefaultContent(transaction, location);
            } finally {
                transaction.close();
            }
            showCreated(location);
        } catch (IOException x) {
            MJOptionPane.showMessageDialog(this, x.getMessage());
        }
    }

    private void showCreated(final FileLocation location) {
        getGroupingModel().refreshAllExpansionContexts();
        continueAfterPendingTransactions(new Runnable() {
            @Override
            public void run() {
                try {
                    startRenameMode(fContext.getSystem().getEntry(location));
                } catch (IOException x) {
                    Log.logException(x);
                }
            }
        });
    }

    /** Selects the entry's row and edits its name. */
    public void startRenameMode(FileSystemEntry entry) {
        int row = getGroupingModel().rowIndexOf(entry);
        if (row < 0) {
            return;
        }
        getSelectionModel().setSelectionInterval(row, row);
        scrollRowToVisible(row);
        // The name is typed into the name column's field (wherever that column stands: its place among the visible
        // columns is its model index), which takes the keyboard focus.
        int name = convertColumnIndexToView(getConfiguration().getVisibleColumns().indexOf(getConfiguration().getColumnByKey("name")));
        if (editCellAt(row, name) && getCellEditor() instanceof PairingEditorWrapper) {
            ((PairingEditorWrapper) getCellEditor()).getTextField().requestFocusInWindow();
        }
    }

    /** Deletes the selected entries (folders with what they hold) after the user agrees. */
    public void deleteSelection() {
        List<FileSystemEntry> selection = getSelectedItems();
        if (selection.isEmpty() || MJOptionPane.showConfirmDialog(this, "Delete " + selection.size()
                + (selection.size() == 1 ? " item?" : " items?"), "Delete", MJOptionPane.YES_NO_OPTION)
                != MJOptionPane.YES_OPTION) {
            return;
        }
        try {
            FileSystemTransaction transaction = fContext.getSystem().createTransaction();
            try {
                for (FileSystemEntry entry : selection) {
                    transaction.delete(entry.getLocation(), true);
                }
            } finally {
                transaction.close();
            }
        } catch (IOException x) {
            MJOptionPane.showMessageDialog(this, x.getMessage());
        }
        getGroupingModel().refreshAllExpansionContexts();
    }

    /** Runs the code on the event thread once the rows of the reads now pending are in the table. */
    public void continueAfterPendingTransactions(final Runnable code) {
        final Timer timer = new Timer(PENDING_POLL_MS, null);
        timer.addActionListener(event -> {
            timer.stop();
            MJUtilities.runOnEventDispatchThread(code);
        });
        timer.setInitialDelay(4 * PENDING_POLL_MS);
        timer.setRepeats(false);
        SwingUtilities.invokeLater(timer::start);
    }

    /** Opens the row and runs the code on the event thread once its children are listed. */
    public void expandAndContinueLater(GroupingTableRow<FileSystemEntry> row, Runnable code) {
        row.setExpanded(true);
        continueAfterPendingTransactions(code);
    }

    public void dispose() {
        fContext.removeNavigationListener(fNavigationListener);
        super.dispose();
    }

    /** Renames through the file system; a name the rules refuse is reported and the old one stays. */
    private final class RenameHandler implements GroupingTableModel.EditHandler<FileSystemEntry> {
        @Override
        public void rename(FileSystemEntry item, GroupingTableColumn<FileSystemEntry> column, String newName) {
            if (newName == null || newName.equals(item.getName())) {
                return;
            }
            ValidityWithHelp validity = MLFileSystemUtils.validateRename(item, newName);
            if (validity.getValidity() == Validity.INVALID) {
                MJOptionPane.showMessageDialog(FileTable.this, validity.getMessage(), "Rename",
                        MJOptionPane.ERROR_MESSAGE);
                return;
            }
            FileLocation target = new FileLocation(item.getLocation().getParent(), newName);
            try {
                FileSystemTransaction transaction = fContext.getSystem().createTransaction();
                try {
                    transaction.move(item.getLocation(), target);
                } finally {
                    transaction.close();
                }
            } catch (IOException x) {
                MJOptionPane.showMessageDialog(FileTable.this, x.getMessage(), "Rename", MJOptionPane.ERROR_MESSAGE);
            }
            getGroupingModel().refreshAllExpansionContexts();
        }
    }
}
