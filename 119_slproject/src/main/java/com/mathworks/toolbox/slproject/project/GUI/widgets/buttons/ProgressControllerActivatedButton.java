/*
 * A button that follows the tasks of one progress controller: it is disabled when a task starts
 * and enabled again when the task finishes or is cancelled, while plain state changes are ignored.
 * dispose is the only place the listener is removed from the controller.
 */
package com.mathworks.toolbox.slproject.project.GUI.widgets.buttons;

import com.mathworks.toolbox.shared.computils.progress.ProgressController;
import com.mathworks.toolbox.shared.computils.progress.ProgressTask;
import com.mathworks.toolbox.shared.computils.progress.ProgressTaskListener;
import com.mathworks.util.Disposable;

import javax.swing.SwingUtilities;

/**
 * A button that disables itself during a {@link ProgressTask}.
 */
public abstract class ProgressControllerActivatedButton extends AbstractProjectButton implements Disposable {
    private final ProgressTaskListener fListener = new ProgressTaskListener() {
        @Override
        public void taskStarted(ProgressTask task) {
            // Only the enabled state changes; visibility stays as setUsable left it.
            enable(false);
        }
        @Override
        public void taskCancelled(ProgressTask task) {
            enable(true);
        }
        @Override
        public void stateChanged(ProgressTask task) {
            //nothing to do
        }
        @Override
        public void taskFinished(ProgressTask task) {
            enable(true);
        }
    };
    
    private final ProgressController fController;

    protected ProgressControllerActivatedButton(ProgressController progressController, String resourceID) {
        super(resourceID);
        fController = progressController;
        fController.addListener(fListener);
    }
    
    /**
     * Enable/disable task specific button on the EDT.
     * @param enabled
     */
    private void enable(final boolean enabled) {
        // The change is always posted with invokeLater, so it runs on the event thread whichever
        // thread delivers the task event; posts run in order, so the latest event wins.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                getComponent().setEnabled(enabled);
            }
        });
    }

    @Override
    public void dispose() {
        fController.removeListener(fListener);
    }
}
