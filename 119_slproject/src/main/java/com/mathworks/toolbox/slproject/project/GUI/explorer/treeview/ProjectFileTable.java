/*
 * Provides a project-aware file browser table on top of FileTable: renames go through project
 * moves and refactoring, files can be revealed by expanding their ancestor folders, and folders
 * can be hard-refreshed. Build it with newInstance, which subscribes to the row-limit preference
 * and resets the table whenever that preference changes; dispose releases the subscription.
 * Revealing files chains one Runnable per folder level through expandTo and expand, and each step
 * waits for the folder list to load and for pending table transactions before running the next. A
 * rename replaces the old row with the new entry in one transaction; the file move runs on
 * ProjectExecutor and the new entry is inserted back on the EDT. fNewFileEntry carries a pending
 * new-file rename from renameNewFile to the next rename call, which consumes it.
 */
package com.mathworks.toolbox.slproject.project.GUI.explorer.treeview;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.util.behaviour.CMFileMover;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.NewFileTemplate;
import com.mathworks.mlwidgets.explorer.extensions.basic.FileTransferHandler;
import com.mathworks.mlwidgets.explorer.model.navigation.NavigationContext;
import com.mathworks.mlwidgets.explorer.model.table.FileListExpansionContext;
import com.mathworks.mlwidgets.explorer.model.table.FileSystemExpansionProvider;
import com.mathworks.mlwidgets.explorer.model.table.UiFileList;
import com.mathworks.mlwidgets.explorer.util.UiFileSystemUtils;
import com.mathworks.mlwidgets.explorer.widgets.table.FileTable;
import com.mathworks.toolbox.cmlinkutils.filtering.Filter;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.NotEDT;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.shared.computils.exceptions.ExceptionHandler;
import com.mathworks.toolbox.shared.computils.file.FileUtil;
import com.mathworks.toolbox.shared.computils.threads.EventDispatchExecutor;
import com.mathworks.toolbox.shared.computils.threads.UpdateExecutor;
import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.extensions.dependency.refactoring.RefactoringBuilder;
import com.mathworks.toolbox.slproject.extensions.dependency.refactoring.refactorings.roots.RootRefactoring;
import com.mathworks.toolbox.slproject.project.GUI.explorer.filesystems.AbstractProjectFileSystem;
import com.mathworks.toolbox.slproject.project.GUI.explorer.treeview.draganddrop.ProjectFileTransferHandler;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.managers.ProgressDispatchingProjectManager;
import com.mathworks.toolbox.slproject.project.prefs.global.ui.FileListViewRowLimitPreference;
import com.mathworks.toolbox.slproject.project.prefs.grouping.PreferenceItemListener;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;
import com.mathworks.util.Disposable;
import com.mathworks.widgets.grouptable.GroupingTableColumn;
import com.mathworks.widgets.grouptable.GroupingTableModel;
import com.mathworks.widgets.grouptable.GroupingTableRow;
import com.mathworks.widgets.grouptable.GroupingTableSelectionListener;
import com.mathworks.widgets.grouptable.GroupingTableTransaction;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;

public class ProjectFileTable extends FileTable implements Disposable {

    /**
     * activateDrag and activateDrop both install this one handler, as drag source and as drop
     * target.
     */
    private final FileTransferHandler fFileTransferHandler;
    private final AbstractProjectFileSystem fProjectFileSystem;
    private final ProjectManagementSet fProjectSet;
    /**
     * Stays null until newInstance calls listenToRowLimitPrefChanges, so dispose checks for null.
     */
    private FileListViewRowLimitPreference fFileListViewRowLimitPreference;
    /**
     * Written by renameNewFile and read-and-cleared by the rename handler, possibly from different
     * threads. It holds at most one pending definition, so a second renameNewFile call replaces
     * the first.
     */
    private volatile NewFileDefinition fNewFileEntry = null;
    /**
     * While false, editCellAt refuses every cell edit.
     */
    private volatile boolean fEditable = true;
    /**
     * Holds only listeners added through addClearableSelectionListener. Copy-on-write lets
     * fireEmptySelectionEvent iterate while listeners are being added or removed.
     */
    private final Collection<GroupingTableSelectionListener<FileSystemEntry>> fSelectionListeners = new CopyOnWriteArrayList<>();

    private ProjectFileTable(AbstractProjectFileSystem fileSystem,
                             ProjectManagementSet projectSet,
                             NavigationContext navigationContext,
                             Runnable createFileHandler,
                             GroupingTableModel<FileSystemEntry> model) {
        super(navigationContext, createFileHandler, model);
        fProjectFileSystem = fileSystem;
        // Bound to this table, so drag-and-drop errors are reported against this component.
        ExceptionHandler exceptionHandler = ProjectExceptionHandler.generateCompUtilsHandler(this);
        fFileTransferHandler = new ProjectFileTransferHandler(projectSet, navigationContext, exceptionHandler);
        fProjectSet = projectSet;
        setName("ProjectFileTable");
        // Replaces the model's rename handler so cell edits go through the project move and
        // refactoring logic in ProjectFileTableEditHandler.
        getGroupingModel().setRenameHandler(new ProjectFileTableEditHandler());
    }

    /**
     * Use this instead of the constructor. The preference listener, which holds a reference to the
     * table, is attached only after construction has finished.
     */
    public static ProjectFileTable newInstance(AbstractProjectFileSystem fileSystem,
                                               ProjectManagementSet projectSet,
                                               NavigationContext navigationContext,
                                               Runnable createFileHandler,
                                               GroupingTableModel<FileSystemEntry> model) {
        ProjectFileTable table = new ProjectFileTable(fileSystem, projectSet, navigationContext, createFileHandler, model);
        table.listenToRowLimitPrefChanges();
        return table;
    }

    /**
     * Registers the listener with the table and also records it so reset can send it an
     * empty-selection event. Use removeClearableSelectionListener to undo both.
     */
    public void addClearableSelectionListener(GroupingTableSelectionListener<FileSystemEntry> selectionListener) {
        addSelectionListener(selectionListener);
        fSelectionListeners.add(selectionListener);
    }

    public void removeClearableSelectionListener(GroupingTableSelectionListener<FileSystemEntry> selectionListener) {
        removeSelectionListener(selectionListener);
        fSelectionListeners.remove(selectionListener);
    }

    /**
     * Subscribes the preference to global preference events. On a change,
     * FileTableRowLimitPrefListener resets this table on the EDT. The overflow message shown past
     * the row limit comes from the same preference.
     */
    private void listenToRowLimitPrefChanges() {
        fFileListViewRowLimitPreference = new FileListViewRowLimitPreference();
        fFileListViewRowLimitPreference.syncListenersWithGlobalPrefEvents();
        fFileListViewRowLimitPreference.add(new FileTableRowLimitPrefListener(this));
        setOverflowMessageCreator(fFileListViewRowLimitPreference.getOverflowMessageCreator());
    }

    public void activateDrag() {
        addSendHandler(fFileTransferHandler);
    }

    public void activateDrop() {
        addReceiveHandler(fFileTransferHandler);
    }

    @Override
    public void reset() {
        // Ends any in-progress cell edit before the base reset. Afterwards each clearable listener
        // is told the selection is empty.
        if (isEditing()) {
            stopOrCancelEditing();
        }
        super.reset();
        fireEmptySelectionEvent();
    }

    // Tells the clearable selection listeners that the selection is now empty
    private void fireEmptySelectionEvent() {
        for (GroupingTableSelectionListener<FileSystemEntry> selectionListener : fSelectionListeners) {
            // Listeners receive null rather than an event object, so they must accept null.
            selectionListener.valueChanged(null);
        }
    }

    @Override
    public void createNewFolder() {
        super.createNewFolder();
    }

    @Override
    public void createNewFile(final NewFileTemplate template) {
        // The first selected item is taken as the folder that will receive the new file.
        final List<FileSystemEntry> selection = getSelectedItems();
        final Filter filter = fProjectFileSystem.getSearchFilterContainer().getFilter();
        // With no selection or no active search filter, the base behaviour applies unchanged.
        if (selection.isEmpty() || filter == null) {
            super.createNewFile(template);
        } else {
            // Clears the search filter so the whole tree is shown again before the parent folder
            // is revealed.
            fProjectFileSystem.getSearchFilterContainer().setFilter(null);
            final FileSystemEntry parent = selection.get(0);

            GroupingTableTransaction<FileSystemEntry> transaction = new GroupingTableTransaction<>();
            transaction.add(GroupingTableTransaction.Type.REMOVE, parent);
            getGroupingModel().applyTransactionImmediately(transaction);

            try {
                // A failed refresh is only reported; the expand-and-create step below is still
                // scheduled.
                refreshFolderHard(fProjectFileSystem.getRoot());
            } catch (IOException ioE) {
                ProjectExceptionHandler.handle(ioE, this);
            }
            // need to dereference selected file so it will be added back into tree structure
            continueAfterPendingTransactions(new Runnable() {
                @Override
                public void run() {
                    // expandTo only builds the chain of steps; calling run() here starts it. The
                    // base createNewFile runs only after the parent is expanded, selected and
                    // scrolled into view.
                    expandTo(parent, new Runnable() {
                        @Override
                        public void run() {
                            scrollToFile(parent);
                            ProjectFileTable.super.createNewFile(template);
                        }
                    }).run();
                }
            });
        }
    }

    /**
     * Pairs the entry being renamed right after creation with its template. A null template makes
     * updateNewFile do nothing.
     */
    private static class NewFileDefinition {
        private final FileSystemEntry iFile;
        private final NewFileTemplate iTemplate;

        private NewFileDefinition(FileSystemEntry file, NewFileTemplate template) {
            iFile = file;
            iTemplate = template;
        }

        private FileSystemEntry getInitialFile() {
            return iFile;
        }

        private NewFileTemplate getNewFileTemplate() {
            return iTemplate;
        }
    }

    /**
     * Asks the grouping configuration to fire a column resort request, so rows are re-sorted by
     * the current sort columns.
     */
    public void resort() {
        getGroupingModel().getConfiguration().fireColumnResortRequest();
    }

    /**
     * Each folder is refreshed separately, and an IOException for one folder is ignored so the
     * remaining folders are still refreshed.
     */
    public void refreshHard(Collection<File> folders) {
        for (File folder : folders) {
            try {
                refreshFolderHard(folder);
            } catch (IOException e) {
                // pass
            }
        }
    }

    /**
     * A folder with no list in the table is skipped. If the folder's entry is already cached it is
     * marked as changed before the list refresh; an uncached entry is left alone.
     */
    private void refreshFolderHard(File folder) throws IOException {
        final UiFileList list = getList(convert(folder));
        if (list == null) {
            return;
        }

        final FileSystemEntry entry = list.getEntryIfCached(new FileLocation(folder));
        if (entry != null) {
            entry.markFileAsChanged(true);
        }

        list.refresh();
    }

    /**
     * Clears the search filter, then maps each file and its parent folder to entries. HashSets
     * remove duplicates, and a file with no parent is skipped. After pending transactions, every
     * parent folder is expanded; then the view scrolls to one file and each file's visible row is
     * added to the selection. A lookup IOException is rethrown as CoreProjectException.
     */
    public void showFiles(Collection<File> files) throws ProjectException {
        fProjectFileSystem.getSearchFilterContainer().setFilter(null);

        try {
            final Collection<FileSystemEntry> parents = new HashSet<>();
            final Collection<FileSystemEntry> entries = new HashSet<>();

            for (File file : files) {
                final File parent = file.getParentFile();
                if (parent != null) {
                    parents.add(fProjectFileSystem.getEntry(new FileLocation(parent)));
                    entries.add(fProjectFileSystem.getEntry(new FileLocation(file)));
                }
            }

            if (entries.isEmpty()) {
                // An empty input, or input with only parentless files, returns without expanding
                // anything.
                return;
            }

            continueAfterPendingTransactions(new Runnable() {
                @Override
                public void run() {
                    // "First" follows HashSet iteration order, so which file is scrolled to does
                    // not depend on the input order.
                    final FileSystemEntry firstEntry = entries.iterator().next();
                    Runnable last = new Runnable() {
                        @Override
                        public void run() {
                            ProjectFileTable.this.scrollToFile(firstEntry);
                            for (FileSystemEntry entry : entries) {
                                int row = getGroupingModel().rowIndexOf(entry);
                                if (row > -1) {
                                    // Rows are added rather than set, so every shown file that has
                                    // a row ends up selected together.
                                    getSelectionModel().addSelectionInterval(row, row);
                                }
                            }
                        }
                    };
                    // The chain is built inside-out: each expandTo wraps the previous Runnable.
                    // With parents iterated A then B, chained becomes expandTo(B, expandTo(A,
                    // last)), so B's folders expand first, then A's, and last runs after all of
                    // them.
                    Runnable chained = last;
                    for (FileSystemEntry parent : parents) {
                        chained = expandTo(parent, chained);
                    }
                    chained.run();
                }
            });
        } catch (IOException e) {
            throw new CoreProjectException(e);
        }
    }

    /**
     * Only fEditable affects editing; editCellAt checks it.
     */
    public void setEditable(boolean editable) {
        getDefaultEditor(String.class);
        fEditable = editable;
    }

    @Override
    public boolean editCellAt(int row, int col, EventObject e) {
        return fEditable && super.editCellAt(row, col, e);
    }

    /**
     * Stores the definition before starting rename mode, so the rename handler can tell this file
     * apart and apply its template afterwards.
     */
    public void renameNewFile(FileSystemEntry file, NewFileTemplate template) {
        fNewFileEntry = new NewFileDefinition(file, template);
        startRenameMode(file);
    }

    private final class ProjectFileTableEditHandler implements GroupingTableModel.EditHandler<FileSystemEntry> {
        @Override
        @ThreadCheck(access = OnlyEDT.class)
        public void rename(final FileSystemEntry item, final GroupingTableColumn<FileSystemEntry> column, final String newName) {
            // Reads and clears the pending definition on every rename call. It therefore applies
            // only to the first rename after renameNewFile, even if that rename is cancelled or
            // concerns another item.
            final NewFileDefinition newFileDefinition = fNewFileEntry;
            fNewFileEntry = null;
            // True only when a definition was pending and the renamed item matches its initial
            // file.
            final boolean newFileRename = newFileDefinition == null ? false : item.matches(newFileDefinition.getInitialFile());
            // A null or unchanged name ends here; the pending definition has already been cleared.
            if (newName == null || newName.equals(item.getName())) {
                return;
            }

            final GroupingTableTransaction<FileSystemEntry> transaction = new GroupingTableTransaction<>();
            // The transaction starts with REMOVE of the old row. insertUpdatedFile later appends
            // ADD and CHANGE for the new entry, so the row is replaced in a single apply.
            transaction.add(GroupingTableTransaction.Type.REMOVE, item);

            @SuppressWarnings("unchecked") final FileSystemEntry newItem = column.getEditor().edit(ProjectFileTable.this, item, newName);
            // When the column editor returns an entry itself, that entry is inserted directly,
            // with no file move or refactoring.
            if (newItem != null) {
                insertUpdatedFile(transaction, newItem);
                return;
            }

            continueAfterPendingTransactions(new Runnable() {
                @Override
                public void run() {
                    // The move runs off the EDT on ProjectExecutor because move is restricted to
                    // non-EDT threads.
                    ProjectExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                final File currentFile = item.getLocation().toFile();
                                final File newFile = FileUtil.fullFile(currentFile.getParentFile(), newName);
                                if (fProjectSet.getProjectCMStatusCache().usingCM()) {
                                    // Under source control the move is validated first. A
                                    // ConfigurationManagementException aborts the rename and is
                                    // reported below.
                                    CMFileMover.validateMove(currentFile, newFile);
                                }
                                // When ignoreProgress is true, the file is moved with progress
                                // marked as ignored and no template is applied. When it is false,
                                // the file is moved and then filled from the template if there is
                                // one. The finally block inserts the resulting entry on the EDT
                                // even when the move throws; in that case the original item is
                                // reinserted.
                                RootRefactoring.Action action = new RootRefactoring.Action() {
                                    @Override
                                    public void run(boolean ignoreProgress) throws ProjectException {
                                        FileSystemEntry resultEntry = item;
                                        try {
                                            if (ignoreProgress) {
                                                resultEntry = move(currentFile, newFile, ProgressDispatchingProjectManager.requestProgressIsIgnored());
                                            } else {
                                                // rename or create
                                                resultEntry = move(currentFile, newFile);
                                                updateNewFile(resultEntry, newFileDefinition);
                                            }
                                        } finally {
                                            //noinspection FinalLocalVariable
                                            final FileSystemEntry newEntry = resultEntry;
                                            SwingUtilities.invokeLater(new Runnable() {
                                                @Override
                                                public void run() {
                                                    insertUpdatedFile(transaction, newEntry);
                                                }
                                            });
                                        }
                                    }
                                };
                                // A just-created file is renamed directly, without the refactoring
                                // dialog. Any other rename goes through
                                // RefactoringBuilder.displayRename, which decides how the action
                                // is run.
                                if (newFileRename) {
                                    action.run(false);
                                } else {
                                    new RefactoringBuilder(fProjectSet, action)
                                            .setTitle(SlProjectResources.getString("item.selector.edit"))
                                            .setRefactor(SlProjectResources.getString("refactor.rename.refactor"))
                                            .setIgnore(SlProjectResources.getString("refactor.rename.ignore"))
                                            .displayRename(currentFile, newFile, ProjectFileTable.this);
                                }
                            } catch (ProjectException | ConfigurationManagementException e) {
                                ProjectExceptionHandler.handle(e, ProjectFileTable.this);
                            }
                        }
                    });
                }
            });
        }

        /**
         * Applies the template only when the rename started from renameNewFile and the template is
         * not null. An IOException from applying it is rethrown as CoreProjectException.
         */
        private void updateNewFile(FileSystemEntry resultEntry, NewFileDefinition newFileDefinition) throws ProjectException {
            if (newFileDefinition == null) {
                return;
            }
            NewFileTemplate fileTemplate = newFileDefinition.getNewFileTemplate();
            if (fileTemplate == null) {
                return;
            }

            try {
                UiFileSystemUtils.updateNewFile(resultEntry, fileTemplate);
            } catch (IOException e) {
                throw new CoreProjectException(e);
            }
        }

        @ThreadCheck(access = NotEDT.class)
        private FileSystemEntry move(File source, File target, ProjectManager.Attribute... attrs) throws ProjectException {
            try {
                ProjectManager pm = fProjectSet.getProjectManager();
                if (pm.getAllMetadataFiles().contains(source)) {
                    throw new CoreProjectException("exception.metadata.rename");
                } else if (!pm.getProjectFiles().contains(source)) {
                    pm.getFileRenamer().moveFile(source, target);
                    Collection<File> projectFiles = pm.getProjectFiles();
                    if (projectFiles.contains(target)) {
                        pm.refresh();
                    }
                } else {
                    pm.move(source, target, attrs);
                }
                return convert(target);
            } catch (IOException e) {
                throw new CoreProjectException(e);
            }
        }
    }

    /**
     * Looks up the project file system entry at the file's location; lookup failures surface as
     * IOException.
     */
    public FileSystemEntry convert(File child) throws IOException {
        FileLocation location = new FileLocation(child);
        return fProjectFileSystem.getEntry(location);
    }

    /**
     * Collects the entry's location and each ancestor up to and including the project root, so the
     * entry must lie at or below the root. For root/a/b the list is [root/a/b, root/a, root]. Each
     * location wraps the previous step, so the returned Runnable expands root, then a, then b, and
     * finally runs last. Only the entry's own step, the innermost one, selects its row.
     */
    private Runnable expandTo(FileSystemEntry entry, Runnable last) {
        final FileSystemExpansionProvider fileSystemExpansionProvider = getFileSystemExpansionProvider();
        File rootFile = fProjectFileSystem.getRoot();
        FileLocation location = entry.getLocation();
        Collection<FileLocation> parents = new ArrayList<>();

        while (!location.toFile().equals(rootFile)) {
            parents.add(location);
            location = location.getParent();
        }
        parents.add(location);

        Runnable chained = last;
        boolean select = true;
        for (FileLocation parent : parents) {
            chained = expand(fileSystemExpansionProvider, parent, chained, select);
            select = false;
        }
        return chained;
    }

    /**
     * Reuses the folder's open expansion context or opens one; an IOException is reported and
     * stops the chain. With no list the chain continues at once. Otherwise the list is refreshed,
     * and after its queued requests and pending transactions, the folder's row is selected if
     * requested. A collapsed row is expanded before the next step runs. A row that is not found
     * does not stop the chain.
     */
    private Runnable expand(final FileSystemExpansionProvider fileSystemExpansionProvider, final FileLocation location, final Runnable afterExpansion, final boolean select) {
        return new Runnable() {
            @Override
            public void run() {
                FileListExpansionContext expansionContext = fileSystemExpansionProvider.getContextIfOpen(location);
                if (expansionContext == null) {
                    try {
                        expansionContext = (FileListExpansionContext) fileSystemExpansionProvider.openContext(fProjectFileSystem.getEntry(location));
                    } catch (IOException e) {
                        ProjectExceptionHandler.handle(e, ProjectFileTable.this);
                        return;
                    }
                }

                final UiFileList list = expansionContext.getList();
                if (list == null) {
                    afterExpansion.run();
                    return;
                }

                list.refresh();
                list.getRequestQueue().request(new Runnable() {
                    @Override
                    public void run() {
                        continueAfterPendingTransactions(new Runnable() {
                            @Override
                            public void run() {
                                int row = getGroupingModel().rowIndexOf(list.getLocationEntry());
                                if (row >= 0) {
                                    GroupingTableRow<FileSystemEntry> groupingTableRow = getGroupingModel().getRowAt(row);
                                    if (select) {
                                        getSelectionModel().setSelectionInterval(row, row);
                                        scrollRowToVisible(row);
                                    }
                                    if (!groupingTableRow.isExpanded()) {
                                        expandAndContinueLater(groupingTableRow, afterExpansion);
                                        return;
                                    }
                                }
                                afterExpansion.run();
                            }
                        });
                    }
                });
            }
        };
    }

    @Override
    public void dispose() {
        super.dispose();
        if (fFileListViewRowLimitPreference != null) {
            fFileListViewRowLimitPreference.dispose();
        }

        if (getParent() != null) {
            getParent().remove(this);
        }
    }

    @ThreadCheck(access = OnlyEDT.class)
    private void scrollToFile(FileSystemEntry file) {
        int row = getGroupingModel().rowIndexOf(file);
        if (row > -1) {
            getSelectionModel().setSelectionInterval(row, row);
            scrollRowToVisible(row);
        }
    }

    @ThreadCheck(access = OnlyEDT.class)
    private void insertUpdatedFile(GroupingTableTransaction<FileSystemEntry> transaction, FileSystemEntry file) {
        transaction.add(GroupingTableTransaction.Type.ADD, file);
        transaction.add(GroupingTableTransaction.Type.CHANGE, file);
        getGroupingModel().applyTransactionImmediately(transaction);
        scrollToFile(file);
    }

    /**
     * Handles row-limit preference changes by resetting the table through an UpdateExecutor that
     * wraps an EventDispatchExecutor, so reset runs on the EDT.
     */
    private static class FileTableRowLimitPrefListener implements PreferenceItemListener {
        private final FileTable fFileTable;
        private final UpdateExecutor fRowLimitPrefTableUpdateExecutor = new UpdateExecutor(new EventDispatchExecutor());

        private FileTableRowLimitPrefListener(FileTable fileTable) {
            this.fFileTable = fileTable;
        }

        @Override
        public void preferenceChanged() {
            fRowLimitPrefTableUpdateExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    fFileTable.reset();
                }
            });
        }
    }

}
