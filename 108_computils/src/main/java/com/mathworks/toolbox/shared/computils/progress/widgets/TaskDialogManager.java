package com.mathworks.toolbox.shared.computils.progress.widgets;

import com.mathworks.toolbox.shared.computils.progress.AbstractProgressTaskListener;
import com.mathworks.toolbox.shared.computils.progress.ProgressController;
import com.mathworks.toolbox.shared.computils.progress.ProgressTask;
import com.mathworks.toolbox.shared.computils.progress.ProgressTaskListener;

import java.awt.Component;

import javax.swing.SwingUtilities;

/**
 * Displays and updates a modal progress dialog for a single task. The
 * {@code TaskDialogManager.newInstance(task, controller, parent)} static method should be
 * used to instantiate objects from this class.
 */
public class TaskDialogManager {
    private final ProgressTaskListener fListener;
    private final ProgressController fController;
    private final ProgressTask fTask;
    private final Component fParent;

    /**
     * Read and written only inside EDT runnables. It is null before the dialog exists and after it
     * has been closed.
     */
    private volatile TaskDialog fTaskDialog = null;

    /**
     * Constructor. Static factory method {@code
     * TaskDialogManager.newInstance(task, controller, parent)} should be used to instantiate
     * objects from this class.
     *
     * @param task the task to display
     * @param controller the controller the task belongs to
     * @param parent the parent component, used to position the dialog.
     */
    private TaskDialogManager(ProgressTask task, ProgressController controller, Component parent) {
        fTask = task;
        fParent = parent;
        fListener = new DialogTaskListener();
        fController = controller;
    }

    /**
     * Creates an instance of this class and adds the necessary listeners to initiate
     * the creation of the task dialog.
     *
     * @param task the progress task about which this dialog gives information
     * @param controller the controller that emitted the management of this task (and therefore controls it)
     * @param parent the parent component, used to position the dialog.
     */
    public static void newInstance(final ProgressTask task, final ProgressController controller,
                        final Component parent) {
        TaskDialogManager manager = new TaskDialogManager(task, controller, parent);
        // The creation runnable is queued before the listener is added, so later update and close
        // runnables run after it on the EDT.
        manager.initializeDialog();
        manager.startListener();
    }

    /**
     * Adds the necessary {@link ProgressTaskListener} to the controller.
     */
    private void startListener() {
        fController.addListener(fListener);
    }

    /**
     * Initializes the dialog box and display it.
     */
    private void initializeDialog() {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // Assigned before setVisible(true) because that modal call blocks. Update and
                // close runnables run in the nested event loop and need the field already set.
                fTaskDialog = new TaskDialog(fTask, fParent);
                fTaskDialog.setVisible(true);
            }
        });
    }

    /**
     * Updates the dialog box's display.
     */
    private void update() {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                final TaskDialog taskDialog = fTaskDialog;
                // Null once closeDialog has run.
                if (taskDialog != null) {
                    taskDialog.update();
                }
            }
        });
    }

    /**
     * Closes and disposes of the dialog box (if it exists).
     */
    private void closeDialog() {
        fController.removeListener(fListener);
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                final TaskDialog taskDialog = fTaskDialog;
                // Clearing the field first makes any later update or second close a no-op.
                fTaskDialog = null;
                if (taskDialog != null) {
                    taskDialog.setVisible(false);
                    taskDialog.dispose();
                }
            }
        });
    }

    /**
     * Listener to the progress controller that emitted the request to display this dialog box.
     */
    private class DialogTaskListener extends AbstractProgressTaskListener {
        @Override
        public void stateChanged(ProgressTask completedTask) {
            // Identity comparison is used because the controller reports events for all its tasks,
            // not only this one.
            if (completedTask != fTask) {
                return;
            }
            update();
        }

        @Override
        public void taskCancelled(ProgressTask completedTask) {
            if (completedTask != fTask) {
                return;
            }
            closeDialog();
        }

        @Override
        public void taskFinished(ProgressTask completedTask) {
            if (completedTask != fTask) {
                return;
            }
            closeDialog();
        }
    }
}
