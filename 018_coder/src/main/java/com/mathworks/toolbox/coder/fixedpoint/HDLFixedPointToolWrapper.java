/*
 * Embeds the float-to-fixed conversion panel as one workflow step widget, keeps it in step with
 * the project's entry-point files and reports completion to the workflow dialog. The constructor
 * builds the model and data adapter, preloads saved state and rebuilds the panel whenever the
 * entry-point file set changes; every status change pushes a result into the workflow model.
 * createStepRunProcess chains commands into one deployment process: wait until the panel is ready,
 * analyze, optionally check the testbench against the MEX, then validate types. TaskWrapper
 * subclasses connect the panel's asynchronous task events to a CommandStatus through StatusBinder
 * listeners registered on the output pane.
 */
package com.mathworks.toolbox.coder.fixedpoint;

import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.project.api.Command;
import com.mathworks.project.api.CommandExecutionException;
import com.mathworks.project.api.CommandStatus;
import com.mathworks.project.api.DeploymentProcess;
import com.mathworks.project.impl.engine.DeploymentEngine;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.project.impl.model.WorkflowStep;
import com.mathworks.project.impl.model.WorkflowStepResult;
import com.mathworks.toolbox.coder.app.TaskListener;
import com.mathworks.toolbox.coder.plugin.workflow.HDLGlassPaneRegistry;
import com.mathworks.toolbox.coder.proj.workflowui.WorkflowDataExchange;
import com.mathworks.toolbox.coder.proj.workflowui.WorkflowDialog;
import com.mathworks.toolbox.coder.proj.workflowui.WorkflowModel;
import com.mathworks.toolbox.coder.proj.workflowui.WorkflowStepWidget;
import com.mathworks.toolbox.coder.util.InternalUtilities;
import com.mathworks.toolbox.coder.wfa.fixedpoint.AnalysisMode;
import com.mathworks.util.ParameterRunnable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.Timer;

public class HDLFixedPointToolWrapper implements WorkflowStepWidget {
    /**
     * Shared by all instances: while true, a wrapper rebuilt before activate() is hidden until
     * activation.
     */
    private static volatile boolean sHideBeforeActivation = true;
    private final Configuration fConfiguration;
    private final FixedPointDataAdapter fData;
    private final WorkflowStep fStep;
    private final ConversionStatusManager fStatus;
    private final ConversionModel fModel;
    private final FixedPointRestorationHelper fRestorationHelper;
    private final JFrame fFrame;
    private final JComponent fWrapper;
    /**
     * Null while the entry-point file set is empty and replaced on every rebuild, so callbacks
     * read the field at run time instead of capturing the panel.
     */
    private FixedPointToolPanel fPanel;
    /**
     * Set by activate and never cleared here; rebuilds use it to activate the new panel right
     * away.
     */
    private boolean fActive;
    /**
     * Set once a run process has been created; the preload callback checks it and then skips
     * restoring saved fixed-point phases.
     */
    private volatile boolean fAutoRun;
    private PropertyChangeListener fEntryPointListener;

    public HDLFixedPointToolWrapper(MJFrame frame,
                                    Configuration configuration,
                                    WorkflowDataExchange dataExchange) {
        fFrame = frame;
        fConfiguration = configuration;
        // updateStepState clears results on this step and on each of its ancestors, or marks this
        // step completed.
        fStep = (fConfiguration.getTarget().getWorkflow().getStepByKey("category.float2fixedconversion"));
        fModel = new ConversionModel();
        fData = new HDLCoderDataAdapter(configuration);
        // Defaults are seeded from the stored fimath before the saved model is deserialized from
        // the same adapter.
        fModel.updateDefaultsFromFimath(fData.getFimath());
        fModel.deserialize(fData, false);
        fStatus = new ConversionStatusManager(fData, fModel);
        fRestorationHelper = new FixedPointRestorationHelper(fConfiguration);
        // The Swing components built from here on require the constructor to run on the event
        // dispatch thread.
        MJUtilities.assertEventDispatchThread();
        fWrapper = new MJPanel(new BorderLayout());
        rebuildToolPanel();
        // The listener is kept in a field so that dispose can detach the same instance.
        fEntryPointListener = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent event) {
                if (event.getPropertyName().equals("files")) {
                    rebuildToolPanel();
                }
            }
        };
        fConfiguration.getFileSet("fileset.entrypoints").addPropertyChangeListener(fEntryPointListener);
        // updateStepState runs on every status property change, whatever property changed.
        fStatus.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent event) {
                updateStepState();
            }
        });
        // preload reports its result asynchronously. On success, restoration moves to the EDT and
        // waits for the panel's first build; it is skipped when there is no panel or when an
        // automatic run has begun.
        fRestorationHelper.preload(new ParameterRunnable<Boolean>() {
            public void run(final Boolean success) {
                if (success) {
                    MJUtilities.runOnEventDispatchThread(new Runnable() {
                        public void run() {
                            if (fPanel == null) {
                                return;
                            }
                            fPanel.whenInitiallyBuilt(new Runnable() {
                                public void run() {
                                    if (!fAutoRun) {
                                        fRestorationHelper.restoreFixedPointPhases();
                                    }
                                }
                            });
                        }
                    });
                }
            }
        });
        // Publishes the model so other workflow steps can fetch it under CONVERSION_MODEL.
        dataExchange.setData(HDLFixedPointDataKeys.CONVERSION_MODEL, fModel);
    }

    /**
     * Disposes any previous panel and builds a new one for the first entry-point file only; with
     * no entry points the wrapper stays empty and fPanel is null. After activation the wrapper is
     * revalidated so the swapped child gets laid out; before activation it is hidden when
     * sHideBeforeActivation is set.
     */
    private void rebuildToolPanel() {
        MJUtilities.assertEventDispatchThread();
        fWrapper.removeAll();
        if (fPanel != null) {
            fPanel.dispose();
            fPanel = null;
        }
        Collection<File> files = fConfiguration.getFileSet("fileset.entrypoints").getFiles();
        if (!files.isEmpty()) {
            fPanel = new FixedPointToolPanel(fFrame,
                HDLGlassPaneRegistry.getInstance().getGlassPaneManager(fFrame),
                fData, fStatus, fModel, files.iterator().next(), fRestorationHelper);
            // The automatic post-simulation MEX check is off because createStepRunProcess runs
            // that check as its own command when simulating.
            fPanel.getController().setAutomaticPostSimMexCheck(false);
            fPanel.setRestorationCallback(new Runnable() {
                public void run() {
                    updateStepState();
                }
            });
            fWrapper.add(fPanel.getComponent());
            if (fActive) {
                fPanel.activate();
            }
        }
        if (fActive) {
            fWrapper.revalidate();
            fWrapper.repaint();
        } else if (sHideBeforeActivation) {
            fWrapper.setVisible(false);
        }
    }

    public Component getComponent() {
        return fWrapper;
    }

    public void dispose() {
        // The listener is detached before the panel is disposed, so a file change can no longer
        // trigger a rebuild during teardown.
        fConfiguration.getFileSet("fileset.entrypoints").removePropertyChangeListener(fEntryPointListener);
        if (fPanel != null) {
            fPanel.dispose();
        }
        fData.dispose();
        fStatus.dispose();
    }

    /**
     * Does nothing when no workflow dialog exists. An outdated source, a pending validation or
     * missing types clear the results of this step and every ancestor to null; otherwise the step
     * is marked COMPLETED.
     */
    private void updateStepState() {
        if (WorkflowDialog.getInstance() == null) {
            return;
        }
        WorkflowModel model = WorkflowDialog.getInstance().getModel();
        if ((fStatus.isSourceCodeOutdated()) ||
            (fStatus.needsValidation()) ||
            (fStatus.needsTypes())) {
            WorkflowStep step = fStep;
            while (step != null) {
                model.setResult(step, null);
                step = step.getParent();
            }
        } else if (!fStatus.needsTypes()) {
            model.setResult(fStep, WorkflowStepResult.COMPLETED);
        }
    }

    public void activate() {
        fActive = true;
        fWrapper.setVisible(true);
        if (fPanel != null) {
            fPanel.activate();
        }
    }

    /**
     * Example: in simulate mode with no default test file and test files [a.m, b.m], a.m becomes
     * the default and simulation stays on. With no test files at all, the mode is downgraded to
     * DERIVE and written to the configuration, so the MEX check command is left out. The commands
     * run in list order.
     */
    public DeploymentProcess createStepRunProcess() {
        // Marks the wrapper as auto-running, which suppresses any phase restoration still pending
        // from the preload.
        fAutoRun = true;
        List<Command> commands = new LinkedList<Command>();
        commands.add(new ReadyStatePoller());
        if ((fData.getDefaultTestFile() == null) && (!fData.getTestFiles().isEmpty())) {
            fData.setDefaultTestFile(fData.getTestFiles().iterator().next());
        }
        AnalysisMode mode = AnalysisMode.get(fConfiguration);
        // Simulation needs a default test file, so without one the analysis falls back to derived
        // ranges.
        if ((mode.isSimulate()) && (fData.getDefaultTestFile() == null)) {
            mode = AnalysisMode.DERIVE;
            AnalysisMode.set(fConfiguration, mode);
        }
        commands.add(new AnalyzeTaskWrapper());
        if (mode.isSimulate()) {
            commands.add(new Command() {
                public void execute(final CommandStatus status) {
                    // The command finishes only when the controller calls back; it has no failure
                    // path, and its cancel does nothing.
                    fPanel.getController().checkIfTestbenchInvalidatesMex(new Runnable() {
                        public void run() {
                            status.finished();
                        }
                    });
                }

                public void cancel() {
                }
            });
        }
        commands.add(new HDLFixedPointToolWrapper.TaskWrapper("validateTypes") {
            protected void launch(ParameterRunnable<Boolean> continuation) {
                // validateTypes returns synchronously, and its boolean goes straight to the
                // continuation.
                continuation.run(fPanel.validateTypes());
            }
        });
        return DeploymentEngine.createProcess(fData.getConfiguration(), commands.toArray(new Command[commands.size()]));
    }

    /**
     * Posted to the EDT; does nothing when no panel exists.
     */
    public void reset() {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                if (fPanel != null) {
                    fPanel.reset(false);
                }
            }
        });
    }

    public boolean hasIntegratedControlsAndOutput() {
        return true;
    }

    /**
     * Affects later rebuilds that happen while a wrapper is still inactive.
     */
    public static void setHideBeforeActivation(boolean hideBeforeActivation) {
        sHideBeforeActivation = hideBeforeActivation;
    }

    private enum TaskTerminationType {
        SUCCEEDED, FAILED, CANCELLED;
    }

    /**
     * Runs one panel task as a workflow command. On the EDT it registers a listener on the output
     * pane and then launches the task. Success is reported only through the listener's task
     * events; the launch continuation handles only false, removing the listener and failing the
     * status.
     */
    private abstract class TaskWrapper
        implements Command {
        private final String fTaskKey;

        TaskWrapper(String taskKey) {
            fTaskKey = taskKey;
        }

        String getTaskKey() {
            return fTaskKey;
        }

        public void execute(final CommandStatus status) {
            InternalUtilities.debugLog(HDLFixedPointToolWrapper.class, "Executing task: %s", new Object[]{getTaskKey()});
            MJUtilities.runOnEventDispatchThread(new Runnable() {
                public void run() {
                    final TaskListener taskListener = createTaskListener(status);
                    fPanel.getOutputPane().addTaskListener(taskListener);
                    launch(new ParameterRunnable<Boolean>() {
                        public void run(Boolean success) {
                            if (!success.booleanValue()) {
                                MJUtilities.runOnEventDispatchThread(new Runnable() {
                                    public void run() {
                                        fPanel.getOutputPane().removeTaskListener(taskListener);
                                        status.failed(new CommandExecutionException(HDLFixedPointToolWrapper.TaskWrapper.this));
                                    }
                                });
                            }
                        }
                    });
                }
            });
        }

        protected TaskListener createTaskListener(CommandStatus status) {
            return new StatusBinder(fTaskKey, this, status);
        }

        protected abstract void launch(ParameterRunnable<Boolean> paramParameterRunnable);

        /**
         * Cancels whatever process the output pane is currently running, found on the EDT at the
         * time of the call.
         */
        public void cancel() {
            MJUtilities.runOnEventDispatchThread(new Runnable() {
                public void run() {
                    DeploymentProcess process = fPanel.getOutputPane().getCurrentProcess();
                    if (process != null) {
                        process.cancel();
                    }
                }
            });
        }
    }

    /**
     * Events raised by the panel during analysis are held back by fBlockTaskListener
     * (cancellations still pass). After the continuation runs, the finally block replays the
     * overall outcome to the listener under this task's key.
     */
    private class AnalyzeTaskWrapper
        extends HDLFixedPointToolWrapper.TaskWrapper {
        private TaskListener fDelayedTaskListener;
        private boolean fBlockTaskListener;

        AnalyzeTaskWrapper() {
            super("f2f-analyze");
        }

        protected void launch(final ParameterRunnable<Boolean> continuation) {
            // Set before analyze starts, so that events raised during analysis are filtered.
            fBlockTaskListener = true;
            fPanel.analyze(new ParameterRunnable<Boolean>() {
                public void run(Boolean success) {
                    try {
                        continuation.run(success);
                    } finally {
                        fBlockTaskListener = false;
                        if (success.booleanValue()) {
                            fDelayedTaskListener.taskSucceeded(getTaskKey());
                        } else {
                            fDelayedTaskListener.taskFailed(getTaskKey());
                        }
                    }
                }
            });
        }

        protected TaskListener createTaskListener(CommandStatus status) {
            // Replaces the key check: relevance depends only on the block flag and the termination
            // type, so once unblocked any task key counts.
            fDelayedTaskListener = new StatusBinder(getTaskKey(), this, status) {
                protected boolean isRelevantTaskKey(String taskKey, HDLFixedPointToolWrapper.TaskTerminationType type) {
                    return (!fBlockTaskListener) || (type == HDLFixedPointToolWrapper.TaskTerminationType.CANCELLED);
                }
            };
            return fDelayedTaskListener;
        }
    }

    /**
     * Turns output-pane task events into one CommandStatus outcome and removes itself after
     * reporting, so later tasks cannot touch a finished command. By default an event counts only
     * when its key matches the bound task key, but failures and cancellations of the "build" task
     * are always forwarded.
     */
    private class StatusBinder implements TaskListener {
        private final String fTaskKey;
        private final Command fCommand;
        private final CommandStatus fStatus;

        StatusBinder(String taskKey, Command command, CommandStatus status) {
            fTaskKey = taskKey;
            fCommand = command;
            fStatus = status;
        }

        public void taskStarted(String taskKey) {
            // The log line names the bound key, not the key of the incoming event.
            InternalUtilities.debugLog(HDLFixedPointToolWrapper.class, "Task started: %s", new Object[]{fTaskKey});
        }

        public void taskSucceeded(String taskKey) {
            InternalUtilities.debugLog(HDLFixedPointToolWrapper.class, "Task succeeded: %s", new Object[]{fTaskKey});
            if (isRelevantTaskKey(taskKey, HDLFixedPointToolWrapper.TaskTerminationType.SUCCEEDED)) {
                fStatus.finished();
                fPanel.getOutputPane().removeTaskListener(this);
            }
        }

        public void taskFailed(String taskKey) {
            InternalUtilities.debugLog(HDLFixedPointToolWrapper.class, "Task failed: %s", new Object[]{fTaskKey});
            if ((isRelevantTaskKey(taskKey, HDLFixedPointToolWrapper.TaskTerminationType.FAILED)) || (taskKey.equals("build"))) {
                fStatus.failed(new CommandExecutionException(fCommand));
                fPanel.getOutputPane().removeTaskListener(this);
            }
        }

        public void taskCanceled(String taskKey) {
            InternalUtilities.debugLog(HDLFixedPointToolWrapper.class, "Task canceled: %s", new Object[]{fTaskKey});
            if ((isRelevantTaskKey(taskKey, HDLFixedPointToolWrapper.TaskTerminationType.CANCELLED)) || (taskKey.equals("build"))) {
                fStatus.canceled();
                fPanel.getOutputPane().removeTaskListener(this);
            }
        }

        protected boolean isRelevantTaskKey(String taskKey, HDLFixedPointToolWrapper.TaskTerminationType type) {
            return taskKey.equals(fTaskKey);
        }
    }

    /**
     * A Swing Timer ticks every 100 ms on the EDT. The command finishes once the panel has no
     * running process and either the table is initialized or the retry control is showing. It
     * never fails, so if neither state is reached it keeps polling until cancelled.
     */
    private class ReadyStatePoller
        implements Command {
        private Timer fTimer;
        /**
         * Written by cancel and read on the next tick, which then reports canceled and stops the
         * timer.
         */
        private boolean fCanceled;

        private ReadyStatePoller() {
        }

        public void execute(final CommandStatus status) {
            fTimer = new Timer(100, new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    if (fCanceled) {
                        status.canceled();
                        fTimer.stop();
                    } else if ((fPanel.getCurrentProcess() == null) &&
                        ((fPanel.isTableInitialized()) || (fPanel.getOutputPane().isRetryShowing()))) {
                        status.finished();
                        fTimer.stop();
                    }
                }
            });
            fTimer.setRepeats(true);
            fTimer.start();
        }

        public void cancel() {
            fCanceled = true;
        }
    }
}
