/*
 * Defines the two-step contract the drop handlers here implement: accept checks a target entry and
 * a transfer, and generateTransferAction returns deferred work that performs the drop.
 */
package com.mathworks.toolbox.slproject.project.GUI.explorer.treeview.draganddrop.dropHandlers;

import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.toolbox.shared.computils.ExceptionThrowingRunnable;
import com.mathworks.widgets.grouptable.GroupingTable;
import com.mathworks.widgets.grouptable.transfer.Transfer;

/**
 * Decides whether a drop onto a project file entry is accepted and builds the action that performs it.
 */
public interface AsynchronousProjectFileDropHandler {

    /**
     * The target may be null when the drop lands on empty space, and each handler decides for
     * itself whether to allow that.
     */
    boolean accept(final FileSystemEntry target,
                   final Transfer transfer);

    /**
     * Returns work to run later rather than acting at once; the table and the move, cancel and
     * asynchronous flags describe the drop, and the returned runnable may throw.
     */
    ExceptionThrowingRunnable generateTransferAction(final GroupingTable<FileSystemEntry> table,
                                                     final FileSystemEntry target,
                                                     final Transfer transfer,
                                                     final boolean isMove,
                                                     final boolean isCancel,
                                                     final boolean isAsynchronous);
}
