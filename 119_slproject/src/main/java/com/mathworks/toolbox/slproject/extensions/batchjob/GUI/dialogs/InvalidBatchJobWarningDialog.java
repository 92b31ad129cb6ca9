package com.mathworks.toolbox.slproject.extensions.batchjob.GUI.dialogs;

import com.mathworks.toolbox.shared.computils.dialogs.WarningDialog;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.extensions.batchjob.batchjob.InterfaceType;
import com.mathworks.toolbox.slproject.extensions.batchjob.resources.BatchJobResources;
import com.mathworks.toolbox.slproject.project.GUI.util.ProjectRootComponentFinder;

import java.awt.Component;
import java.io.File;

import javax.swing.SwingUtilities;

/**
 * Convenience class that provides the ability to validate a given Custom Task, and present
 * a warning message if the task is invalid.
 */
public class InvalidBatchJobWarningDialog {
    /**
     * Private constructor to prevent construction of one-method class.
     */
    private InvalidBatchJobWarningDialog() {
    }
    
    /**
     * Validate a file, prompting a notification if needed.
     * 
     * <p>
     * Note that the dialog notification is produced on the Swing event dispatch thread.
     * (Consequently it is possible for the invocation of this method to return long before the
     * dialog is closed.)
     *
     * @param batchJob the Batch Job to validate
     * @param view the view context, for handling exceptions
     */
    public static void validate(final File batchJob, ViewContext view) {
        // Only an INVALID type triggers the warning. Every other type returns at once without
        // showing anything.
        if (InterfaceType.determineType(batchJob) == InterfaceType.INVALID) {
            // The parent is looked up on the calling thread, before the dialog is queued.
            final Component parentComponent = ProjectRootComponentFinder.locateParent(view.getComponent());
            showWarningDialog(batchJob, parentComponent);
        }
    }
    
    /**
     * Present the user with a warning dialog.
     *
     * @param batchJob the invalid Batch Job
     * @param parentComponent an ancestor for the warning dialog, or <code>null</code>
     */
    private static void showWarningDialog(final File batchJob,
                                          final Component parentComponent) {
        // invokeLater queues the dialog and returns at once, so the caller is never blocked while
        // the warning is open.
        SwingUtilities.invokeLater(new Runnable() {
            @Override public void run() {
                WarningDialog warningDialog =
                        new WarningDialog(BatchJobResources.getString("warning.invalid", batchJob.getAbsolutePath()),
                                          parentComponent);
                warningDialog.setVisible(true);
            } 
        });
    }
}
