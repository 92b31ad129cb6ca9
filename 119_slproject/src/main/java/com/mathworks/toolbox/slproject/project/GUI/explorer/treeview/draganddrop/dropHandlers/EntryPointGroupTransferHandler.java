/*
 * Accepts drops of entry point group labels onto any non-null entry and applies those groups to
 * the target's file. accept checks only the target and the data flavor. The returned action reads
 * the transfer data when it runs and passes it, with the target file, the project and the
 * exception handler, to ProjectFileTransferUtils.applyGroups.
 */
package com.mathworks.toolbox.slproject.project.GUI.explorer.treeview.draganddrop.dropHandlers;

import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.toolbox.shared.computils.ExceptionThrowingRunnable;
import com.mathworks.toolbox.shared.computils.exceptions.ExceptionHandler;
import com.mathworks.toolbox.slproject.project.GUI.explorer.treeview.draganddrop.ProjectFileTransferUtils;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.hierarchy.treeNodes.drag.EntryPointGroupLabelTransferProvider;
import com.mathworks.widgets.grouptable.GroupingTable;
import com.mathworks.widgets.grouptable.transfer.Transfer;

/**
 * Handler for entry point group transfers.
 */
public class EntryPointGroupTransferHandler implements AsynchronousProjectFileDropHandler {

    private final ProjectManager fProject;
    private final ExceptionHandler fExceptionHandler;

    public EntryPointGroupTransferHandler(final ProjectManager fProject,
                                          final ExceptionHandler exceptionHandler) {
        this.fProject = fProject;
        this.fExceptionHandler = exceptionHandler;
    }

    @Override
    public boolean accept(final FileSystemEntry target,
                          final Transfer transfer) {
        // A null target from a drop on empty space is rejected, and nothing checks that the target
        // belongs to the project; flavor lookup errors are not caught here.
        return target != null &&
                transfer.isDataFlavorAvailable(EntryPointGroupLabelTransferProvider.DATA_FLAVOUR);
    }

    @Override
    public ExceptionThrowingRunnable generateTransferAction(final GroupingTable<FileSystemEntry> table,
                                                            final FileSystemEntry target,
                                                            final Transfer data,
                                                            final boolean isMove,
                                                            final boolean isCancel,
                                                            final boolean isAsynchronous) {
        // The table and all three flags are ignored, so copy and move drops build the same action.
        return new ExceptionThrowingRunnable() {
            @Override
            public void run() throws Exception {
                ProjectFileTransferUtils.applyGroups(data.getData(),
                        target.getLocation().toFile(), fProject, fExceptionHandler);
            }
        };
    }
}
