/*
 * Wraps a CancellableActionButton whose run action calls the batch job manager's run on the
 * project executor. The button is built with the manager's terminator alongside that action. A
 * manager listener switches the button to cancel mode when a job starts and recomputes its enabled
 * state when the command or file list changes. After run returns or throws, a finally block resets
 * the button on the event thread. newInstance attaches the listener and schedules the first
 * enabled-state check; dispose removes the listener.
 */
package com.mathworks.toolbox.slproject.extensions.batchjob.GUI;

import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.shared.computils.widgets.DisposableComponent;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.extensions.batchjob.BatchJobManager;
import com.mathworks.toolbox.slproject.extensions.batchjob.batchjob.BatchJobDefinition;
import com.mathworks.toolbox.slproject.extensions.batchjob.resources.BatchJobResources;
import com.mathworks.toolbox.slproject.extensions.batchjob.util.AbstractBatchJobManagerListener;
import com.mathworks.toolbox.slproject.project.util.termination.CancellableActionButton;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class RunBatchJobButton implements DisposableComponent {
    /**
     * Button allowing the batch job to be run.
     */

    private final BatchJobManager fBatchJobManager;
    private final CancellableActionButton fRunButton;
    /**
     * Set only by attachBatchJobListener, which newInstance calls; dispose checks it for null.
     */
    private AbstractBatchJobManagerListener fBatchJobListener;

    /**
     * Constructor
     * 
     * @param batchJobManager
     * @param handler
     */
    private RunBatchJobButton(BatchJobManager batchJobManager, ViewContext handler) {
        fBatchJobManager = batchJobManager;
        // createRunButton reads fBatchJobManager, so the assignment above must come first.
        fRunButton = createRunButton(handler);
        fRunButton.getComponent().setName("batchJob.runButton");
    }

    /**
     * Static factory method.
     * 
     * @param batchJobManager
     * @param handler
     * @return instance of RunBatchJobButton
     */
    public static RunBatchJobButton newInstance(BatchJobManager batchJobManager, ViewContext handler) {
        final RunBatchJobButton runBatchJobButton = new RunBatchJobButton(batchJobManager, handler);
        // The listener is attached only after construction, so its callbacks always see fRunButton
        // set.
        runBatchJobButton.attachBatchJobListener();
        // Until a command or file-list event arrives, the initial enabled state comes from this
        // one check, run on the event thread.
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                runBatchJobButton.updateRunButtonEnabledState();
            }
        });
        return runBatchJobButton;
    }

    /**
     * Create the run button.
     * 
     * @param handler
     * @return run button element.
     */
    private CancellableActionButton createRunButton(final ViewContext handler) {
        final AbstractAction runAction = new AbstractAction(BatchJobResources.getString("interface.run")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Run the batch job off the event thread
                final Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A ProjectException is passed to the handler. Any other exception
                            // leaves the runnable, but the finally block still runs first.
                            fBatchJobManager.run();
                        } catch (ProjectException ex) {
                            handler.handle(ex);
                        } finally {
                            // Runs however run() ends, so the button always returns to its run
                            // state. The reset is posted to the event thread.
                            SwingUtilities.invokeLater(new Runnable() {
                                @Override
                                public void run() {
                                    fRunButton.setReadyToRun();
                                }
                            });
                        }
                    }
                };
                ProjectExecutor.getInstance().execute(runnable);
            }
        };
        // The manager's terminator is passed in together with the run action.
        return new CancellableActionButton(runAction, fBatchJobManager.getTerminator());
    }

    /**
     * When files are added/removed the enable/disable state of the button may need to change.
     */
    private void updateRunButtonEnabledState() {
        // The button is enabled only when both the command string and the file list are non-empty.
        // For example, a command with zero files leaves it disabled.
        fRunButton.setEnabled(!fBatchJobManager.getCommand().isEmpty() && !fBatchJobManager.getFiles().isEmpty());
    }

    /**
     * Listen to batch job module events.
     */
    private void attachBatchJobListener() {
        fBatchJobListener = new AbstractBatchJobManagerListener() {
            @Override
            public void starting(BatchJobDefinition batchJob) {
                SwingUtilities.invokeLater(new Runnable() {

                    @Override
                    public void run() {
                        // Only the switch to cancel mode happens here; switching back is done in
                        // the finally block in createRunButton.
                        fRunButton.setReadyToCancel();
                    }
                });
            }

            @Override
            public void fileListUpdated() {
                SwingUtilities.invokeLater(new Runnable() {

                    @Override
                    public void run() {
                        // Command and file-list changes both re-evaluate the same condition, each
                        // on the event thread.
                        updateRunButtonEnabledState();
                    }
                });
            }

            @Override
            public void commandUpdated() {
                SwingUtilities.invokeLater(new Runnable() {

                    @Override
                    public void run() {
                        updateRunButtonEnabledState();
                    }
                });
            }
        };
        fBatchJobManager.addListener(fBatchJobListener);
    }

    /*
     * Implement DisposableComponent.
     */

    @Override
    public void dispose() {
        // Detach from the manager, which outlives this button.
        if (fBatchJobListener != null) {
            // The null guard lets dispose run even when attachBatchJobListener never did.
            fBatchJobManager.removeListener(fBatchJobListener);
        }
    }

    @Override
    public JComponent getComponent() {
        // Exposes only the wrapped button's component; this class adds no container of its own.
        return fRunButton.getComponent();
    }

}
