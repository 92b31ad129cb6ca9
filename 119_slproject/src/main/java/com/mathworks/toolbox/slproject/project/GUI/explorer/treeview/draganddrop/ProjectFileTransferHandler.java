/*
 * Handles drag and drop for the project file explorer. wrap packs dragged entries as both standard
 * explorer file data and a project-file set. accept and transfer pass each drop to an ordered list
 * of three drop handlers, and the first one that accepts the target and transfer handles it.
 * transfer asks that handler for an action and queues it on the project executor, so the drop
 * returns before the work is done. Errors from the action go to an exception handler built from
 * the source table.
 */
package com.mathworks.toolbox.slproject.project.GUI.explorer.treeview.draganddrop;

import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.Status;
import com.mathworks.mlwidgets.explorer.extensions.basic.FileTransferHandler;
import com.mathworks.mlwidgets.explorer.model.navigation.NavigationContext;
import com.mathworks.mwswing.datatransfer.MJTransferable;
import com.mathworks.toolbox.shared.computils.ExceptionThrowingRunnable;
import com.mathworks.toolbox.shared.computils.exceptions.ExceptionHandler;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.GUI.explorer.treeview.draganddrop.dropHandlers.AsynchronousProjectFileDropHandler;
import com.mathworks.toolbox.slproject.project.GUI.explorer.treeview.draganddrop.dropHandlers.EntryPointGroupTransferHandler;
import com.mathworks.toolbox.slproject.project.GUI.explorer.treeview.draganddrop.dropHandlers.FileToProjectFileDropHandler;
import com.mathworks.toolbox.slproject.project.GUI.explorer.treeview.draganddrop.dropHandlers.LabelTransferHandler;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;
import com.mathworks.widgets.grouptable.GroupingTable;
import com.mathworks.widgets.grouptable.transfer.Transfer;

import java.awt.datatransfer.Transferable;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class ProjectFileTransferHandler extends FileTransferHandler {

    /**
     * Searched in list order by both accept and getAction, so the order decides which handler
     * claims a drop that more than one could accept.
     */
    private final Collection<AsynchronousProjectFileDropHandler> fAsynchronousProjectFileDropHandlers;
    private final ProjectFileTransferableProvider fProjectFileTransferableProvider;

    public ProjectFileTransferHandler(final ProjectManagementSet projectManagementSet,
                                      final NavigationContext navigationContext,
                                      final ExceptionHandler exceptionHandler) {
        super(navigationContext);

        fProjectFileTransferableProvider = new ProjectFileTransferableProvider(projectManagementSet);

        final ProjectManager projectManager = projectManagementSet.getProjectManager();
        // Passed only to the file drop handler, which gets the move and copy behaviour through it.
        final ProjectFileTransferHandlerMoveHandler moveHandler = new ProjectFileTransferHandlerMoveHandler(projectManager);

        fAsynchronousProjectFileDropHandlers = Arrays.<AsynchronousProjectFileDropHandler>asList(
            new LabelTransferHandler(projectManager, exceptionHandler),
            new EntryPointGroupTransferHandler(projectManager, exceptionHandler),
            new FileToProjectFileDropHandler(moveHandler, projectManagementSet)
        );

    }

    @Override
    public boolean accept(FileSystemEntry dropTargetEntry, Transfer transfer, boolean copy) {
            for (AsynchronousProjectFileDropHandler amp : fAsynchronousProjectFileDropHandlers) {
                if (amp.accept(dropTargetEntry, transfer)) {
                    return true;
                }
            }
        return false;
    }

    @Override
    public Transferable wrap(GroupingTable<FileSystemEntry> table, List<FileSystemEntry> transferables, boolean expand) {
        // Combining keeps the explorer's standard file data and adds the project-file flavor, so a
        // drop target can read either one from the same drag.
        final Transferable standardTransferable = super.wrap(table, transferables, expand);
        final Transferable projectTransferable = fProjectFileTransferableProvider.provide(transferables);
        return MJTransferable.getCombinedTransferable(new Transferable[]{standardTransferable, projectTransferable});
    }

    @Override
    public Status transfer(GroupingTable<FileSystemEntry> source, FileSystemEntry entry, Transfer transfer, boolean keyDown, boolean byGroup, boolean expand) {
        final ExceptionThrowingRunnable action = getAction(source, entry, transfer, keyDown, byGroup, expand);

        if (action != null) {
            asynchronouslyRunAction(action, ProjectExceptionHandler.generateCompUtilsHandler(source));
        }

        return Status.COMPLETED;
    }

    /**
     * Queues the action on the shared project executor. Any Exception it throws is caught on that
     * thread and given to exceptionHandler instead of escaping the worker.
     */
    private static void asynchronouslyRunAction(final ExceptionThrowingRunnable action, final ExceptionHandler exceptionHandler) {
        ProjectExecutor.getInstance().execute(new Runnable() {
            public void run() {
                try {
                    action.run();
                } catch (Exception aE) {
                    exceptionHandler.handle(aE);
                }
            }
        });
    }

    /**
     * Uses the same first-match search as accept, so a drop that passed accept gets its action
     * from the same handler. Returns null when no handler accepts.
     */
    private ExceptionThrowingRunnable getAction(GroupingTable<FileSystemEntry> source, FileSystemEntry entry, Transfer transfer, boolean keyDown, boolean byGroup, boolean expand) {
        for (AsynchronousProjectFileDropHandler amp : fAsynchronousProjectFileDropHandlers) {
            if (amp.accept(entry, transfer)) {
                return amp.generateTransferAction(source, entry, transfer, keyDown, byGroup, expand);
            }
        }
        return null;
    }


}
