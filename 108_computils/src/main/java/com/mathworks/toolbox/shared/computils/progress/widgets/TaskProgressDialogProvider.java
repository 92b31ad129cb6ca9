package com.mathworks.toolbox.shared.computils.progress.widgets;

import com.mathworks.toolbox.shared.computils.progress.AbstractProgressTaskListener;
import com.mathworks.toolbox.shared.computils.progress.ProgressController;
import com.mathworks.toolbox.shared.computils.progress.ProgressTask;
import com.mathworks.toolbox.shared.computils.progress.ProgressTaskListener;
import com.mathworks.util.Disposable;

import java.awt.Component;

/**
 * Shows modal progress dialogs for tasks started on the given controller.
 */
public class TaskProgressDialogProvider implements Disposable {
    private final ProgressController fProgressController;
    private final ProgressTaskListener fListener;

    private final Component fParent;

    private TaskProgressDialogProvider(final ProgressController progressController, final Component parent) {
        fProgressController = progressController;
        fParent = parent;

        fListener = new AbstractProgressTaskListener() {
            @Override
            public void taskStarted(final ProgressTask task) {
                // Every started task gets its own manager and modal dialog. The manager moves all
                // dialog work onto the EDT, whatever thread fires this event.
                TaskDialogManager.newInstance(task, fProgressController, fParent);
            }
        };
    }

    private void addListener() {
        fProgressController.addListener(fListener);
    }

    /**
     * Construct a new TaskProgressDialogProvider instance associated with the
     * ProgressController {@code controller}.<br>
     * <br>
     * For any ProgressTasks started on the controller, this object will register so that
     * a modal progress dialog will be shown over the component {@code parent}. Calling dispose() on
     * the returned object will unregister it from the controller.
     *
     * @param controller progress controller that starts ProgressTasks
     * @param parent parent {@code Component} that will display the progress dialog
     * @return {@code Disposable} unregisters listeners from {@code controller}
     */
    public static Disposable newInstance(final ProgressController controller, final Component parent) {
        final TaskProgressDialogProvider instance = new TaskProgressDialogProvider(controller, parent);
        // Registered only after construction, so the listener never sees a partly built provider.
        instance.addListener();
        return instance;
    }

    @Override
    public void dispose() {
        // This stops only new dialogs. Dialogs already open are closed by their own managers.
        fProgressController.removeListener(fListener);
    }
}
