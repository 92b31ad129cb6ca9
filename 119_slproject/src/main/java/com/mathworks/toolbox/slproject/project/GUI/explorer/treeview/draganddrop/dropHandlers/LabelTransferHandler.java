/*
 * Accepts label drops onto files in the project and applies those labels to the target file.
 * accept requires the label flavor, labels actually present in the data, and a target that is a
 * project file. The action built later passes the transfer data, target file, project and
 * exception handler to ProjectFileTransferUtils.applyLabels.
 */
package com.mathworks.toolbox.slproject.project.GUI.explorer.treeview.draganddrop.dropHandlers;

import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.toolbox.shared.computils.ExceptionThrowingRunnable;
import com.mathworks.toolbox.shared.computils.exceptions.ExceptionHandler;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.explorer.treeview.draganddrop.ProjectFileTransferUtils;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.hierarchy.treeNodes.drag.LabelTransferableProvider;
import com.mathworks.widgets.grouptable.GroupingTable;
import com.mathworks.widgets.grouptable.transfer.Transfer;

import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

public class LabelTransferHandler implements AsynchronousProjectFileDropHandler
{
    private final ProjectManager fProject;
    private final ExceptionHandler fExceptionHandler;

    public LabelTransferHandler(final ProjectManager fProject,
                                final ExceptionHandler exceptionHandler) {
        this.fProject = fProject;
        this.fExceptionHandler = exceptionHandler;
    }

    @Override
    public boolean accept(final FileSystemEntry target,
                          final Transfer transfer) {
        try {
            // Order matters: the flavor is checked before the data is inspected, and the target is
            // null-checked before its location is read, so a null target yields false rather than
            // a NullPointerException.
            return transfer.isDataFlavorAvailable(LabelTransferableProvider.DATA_FLAVOUR)
                    && ProjectFileTransferUtils.containsLabels(transfer.getData())
                    && target != null
                    && fProject.isFileInProject(target.getLocation().toFile());
        }
        catch (IOException | ProjectException | UnsupportedFlavorException eIgnored) {
            // Read failures or project lookup errors reject the drop instead of reaching the
            // drag-and-drop code.
            return false;
        }
    }

    @Override
    public ExceptionThrowingRunnable generateTransferAction(final GroupingTable<FileSystemEntry> table,
                                                            final FileSystemEntry target,
                                                            final Transfer data,
                                                            final boolean isMove,
                                                            final boolean isCancel,
                                                            final boolean isAsynchronous) {

        // The table and all flags are ignored, so copy and move drops behave the same; the data is
        // read only when the action runs, not when it is built.
        return new ExceptionThrowingRunnable() {
            @Override
            public void run() throws Exception {
                ProjectFileTransferUtils.applyLabels(data.getData(), target.getLocation().toFile(), fProject, fExceptionHandler);
            }
        };
    }
}
