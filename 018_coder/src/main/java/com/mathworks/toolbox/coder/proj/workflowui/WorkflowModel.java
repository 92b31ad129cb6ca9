package com.mathworks.toolbox.coder.proj.workflowui;

import com.mathworks.mwswing.MJUtilities;
import com.mathworks.project.api.DeploymentProcess;
import com.mathworks.project.impl.engine.DeploymentProcessAdapter;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.project.impl.model.FileSetDefinition;
import com.mathworks.project.impl.model.MatlabExpression;
import com.mathworks.project.impl.model.Param;
import com.mathworks.project.impl.model.ParamSet;
import com.mathworks.project.impl.model.WorkflowStep;
import com.mathworks.project.impl.model.WorkflowStepResult;
import com.mathworks.util.MulticastChangeListener;
import com.mathworks.util.ParameterRunnable;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * This model controls the display of a workflow in a GUI. It tracks the
 * results of each step in the workflow and sends out change events on the results. It knows
 * how to iterate over the workflow based on the result status of each of the steps.
 *
 */
public final class WorkflowModel {
    private final Configuration fConfiguration;
    private final MulticastChangeListener fChangeListeners;
    private final PropertyChangeListener fConfigurationListener;
    private final Set<String> fRelevantKeys;

    private final Map<String, WorkflowStepResult> fResults;
    private final Set<String> fRunnable;
    private final Set<String> fEnabled;
    private final Set<String> fVisible;
    private final Map<String, Boolean> fForcedEnableOrDisable;
    private DeploymentProcess fCurrentProcess;
    private WorkflowStep fRunningStep;

    /**
     * Creates a model for a workflow GUI
     * @param configuration the configuration to show
     */
    public WorkflowModel(Configuration configuration) {
        fConfiguration = configuration;
        fChangeListeners = new MulticastChangeListener();
        fRelevantKeys = findRelevantKeys(configuration);
        fResults = new HashMap<>();
        fRunnable = new HashSet<>();
        fEnabled = new HashSet<>();
        fVisible = new HashSet<>();
        fForcedEnableOrDisable = new HashMap<>();
        fConfigurationListener = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                if (isConfigurationEventRelevant(evt)) {
                    MJUtilities.runOnEventDispatchThread(new Runnable() {
                        public void run() {
                            update();
                        }
                    });
                } else if (fConfiguration.isWorkflowStepSkippedEvent(evt)) {
                    MJUtilities.runOnEventDispatchThread(new Runnable() {
                        public void run() {
                            update();
                        }
                    });
                }
            }
        };
        fConfiguration.addPropertyChangeListener(fConfigurationListener);
        update();
    }

    /**
     * Call this to clean up when the model is no longer needed. It will remove
     * listeners to configuration events. Not clearing the model may result in
     * nasty memory leaks.
     */
    public void dispose() {
        fConfiguration.removePropertyChangeListener(fConfigurationListener);
    }

    /**
     * @return The current {@link com.mathworks.project.api.DeploymentProcess} that is
     * controlled by this workflow, or null if no such process is running
     */
    public DeploymentProcess getCurrentProcess() {
        return fCurrentProcess;
    }

    /**
     * @return The current {@link WorkflowStep} for the workflow that is running, or null
     * if none is running
     */
    public WorkflowStep getRunningStep() {
        return fRunningStep;
    }

    /**
     * Registers a listener to be informed when the model changes
     * @param listener a change listener
     */
    public void addChangeListener(ChangeListener listener) {
        fChangeListeners.addChangeListener(listener);
    }

    /**
     * Unregisters a change listener so that it won't be informed of model changes
     * @param listener a change listener
     */
    public void removeChangeListener(ChangeListener listener) {
        fChangeListeners.removeChangeListener(listener);
    }

    /**
     * @param step a step in the workflow
     * @return true if step can be run now, false if not
     */
    public boolean isRunnable(WorkflowStep step) {
        return fCurrentProcess == null && fRunnable.contains(step.getKey());
    }

    /**
     * Reset is available if the workflow step is runnable and already has a result,
     * or if the workflow step is a container (a group containing sub steps).
     *
     * @param step A workflow step
     * @return true if the step can be reset, false if not
     */
    public boolean isResettable(WorkflowStep step) {
        final WorkflowStepResult extant = fResults.get(step.getKey());
        return extant != null && step.isRunnable() || !step.getSubSteps().isEmpty();
    }

    /**
     * @param step a step in the workflow
     * @return true if step is logically enabled (isLeaf and all previous steps complete),
     * false if not. The actual ability to run is controlled by isRunnable()
     */
    public boolean isEnabled(WorkflowStep step) {
        final Boolean forced = getForcedEnableOrDisable(step);
        return forced != null ? forced : fEnabled.contains(step.getKey());
    }

    /**
     * Gets the result for a step in the workflow
     * @param step The workflow step
     * @return The step result. Will be null if the step has no result.
     */
    public WorkflowStepResult getResult(WorkflowStep step) {
        return fResults.get(step.getKey());
    }

    /**
     * Set the result for a step
     * @param step The step to set the result for
     * @param result The new result
     */
    public void setResult(final WorkflowStep step, final WorkflowStepResult result) {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                fResults.put(step.getKey(), result);
                update();
            }
        });
    }

    /**
     * Force a step to be enabled or diabled. Set this explicitly to null to indicate that
     * the step should be enabled or disabled based on its place in the workflow.
     * 
     * @param step The step to force enable/disable
     * @param forcedEnableOrDisable The value for enable or disable. Accepts null. 
     */
    public void setForcedEnableOrDisable(final WorkflowStep step, final Boolean forcedEnableOrDisable) {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                final Boolean current = getForcedEnableOrDisable(step);
                if (current == forcedEnableOrDisable ||
                        (current != null && current.equals(forcedEnableOrDisable))) {
                    return;
                }
                if (forcedEnableOrDisable != null) {
                    fForcedEnableOrDisable.put(step.getKey(), forcedEnableOrDisable);
                } else {
                    fForcedEnableOrDisable.remove(step.getKey());
                }
                update();                
            }
        });
    }

    /**
     * Gets the forced enable/disable status for the step. 
     * 
     * @param step The step to get the forced enable/disable status for
     * @return True to forcibly enable, false to force disable. Will return null if the
     * enable/disable status has not been forced and should be computed based on position
     * in the workflow.
     */
    public Boolean getForcedEnableOrDisable(WorkflowStep step) {
        return fForcedEnableOrDisable.get(step.getKey());
    }

    /**
     * Binds a step in the workflow with a {@link DeploymentProcess} so the model can track
     * its execution.
     *
     * @param process The DeploymentProcess
     * @param step The corresponding step in the workflow
     */
    public void bind(final DeploymentProcess process, final WorkflowStep step) {
        // Kind of gross here, but if the workflow was loaded from disk, then the skipped
        // steps will correctly be SKIPPED, but not shown correctly because the run
        // iterator hasn't been run. This code clears the skipped status from a sub step
        // to force the model to recompute that status.
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                WorkflowStep checkStep = step;
                while (checkStep != null) {
                    if (getResult(checkStep) == WorkflowStepResult.SKIPPED) {
                        fResults.put(checkStep.getKey(), null);
                        fChangeListeners.stateChanged(new ChangeEvent(WorkflowModel.this));
                    }
                    checkStep = checkStep.getParent();
                }
            }
        });

        process.addMonitor(new DeploymentProcessAdapter() {
            private final AtomicBoolean fStarted = new AtomicBoolean(false);

            public void commandStarted(String command) {
                if (!fStarted.getAndSet(true)) {
                    // Only mark first command as 'started'
                    MJUtilities.runOnEventDispatchThread(new Runnable() {
                        public void run() {
                            fCurrentProcess = process;
                            fRunningStep = step;
                            markNoResult(step);
                        }
                    });
                }
            }

            @Override
            public void finished() {
                markCompleted(step);
            }

            public void failed() {
                markFailed(step);
            }

            @Override
            public void canceled() {
                markFailed(step);
            }
        });
    }

    /**
     * Gets an iterator over a sub group of steps on which the encoded run/stop semantics
     * for each contained step, whether runnable, skipped or group.
     *
     * @param group The group for which to get an iterator
     * @param runTo (Optional) callback notified for each step that is reset before
     * a run
     * @return An iterator for the group
     */
    public Iterator<WorkflowStep> getRunGroupIterator(WorkflowStep group,
                                                      ParameterRunnable<WorkflowStep> runTo) {
        return new RunIterator(group, null, runTo);
    }

    /**
     * Gets an iterator over a sub tree of steps which runs the workflow starting at the
     * root and going as far as, and including, the 'toExecute' step
     *
     * @param toExecute The step in the workflow to check for running to
     * @param runTo (Optional) callback notified for each step that is reset before
     * a run
     * @return An iterator for the group
     */
    public Iterator<WorkflowStep> getRunToIterator(WorkflowStep toExecute,
                                                   ParameterRunnable<WorkflowStep> runTo) {
        return new RunIterator(null, toExecute, runTo);
    }

    /**
     * Invalidates the results of the model starting at the 'start' (inclusive) and
     * continuing to the end of the workflow.
     *
     * @param start The first step of the group to invalidate
     * @param runTo (Optional) callback notified for each step that is reset
     */
    public void reset(WorkflowStep start, ParameterRunnable<WorkflowStep> runTo) {
        final List steps = fConfiguration.getTarget().getWorkflow().getFlattenedSteps();
        final int startIndex = steps.indexOf(start);

        final MatlabExpression resetCode = fConfiguration.getTarget().getWorflowResetCode();
        for (int i = steps.size() - 1; i >= startIndex; i--) {
            final WorkflowStep s = (WorkflowStep)steps.get(i);
            fResults.put(s.getKey(), null);
            if (resetCode != null) {
                // Notify host application that workflow step has been reset
                resetCode.evaluate(fConfiguration.getProject(),
                                   false,
                                   new String[]{ "'" + s.getKey() + "'" });
            }
            if (runTo != null) {
                runTo.run(s);
            }
        }
        update();
    }

    /**
     * Invalidates the results of the 'execute' group and then notifies the external
     * callback as each step is invalidated.
     *
     * @param execute The group to invalidate
     * @param externalResetCallback The callback notified for each reset step other than
     * 'execute' itself
     */
    public void resetBeforeRun(final WorkflowStep execute,
                               final ParameterRunnable<WorkflowStep> externalResetCallback) {
        final ParameterRunnable<WorkflowStep> runTo = new ParameterRunnable<WorkflowStep>() {
            public void run(WorkflowStep step) {
                // Only call through if it is not the 'execute' step itself, since that
                // step will be run
                if (step != execute && externalResetCallback != null) {
                    externalResetCallback.run(step);
                }
            }
        };
        reset(execute, runTo);
    }

    private static Set<String> findRelevantKeys(Configuration configuration) {
        final Set<String> paramKeys = new HashSet<>();
        for (ParamSet paramSet : (Iterable<ParamSet>) configuration.getTarget().getParamSets()) {
            for (Param p : (List<Param>) (List) paramSet.getParams()) {
                paramKeys.add(p.getKey());
            }
        }

        for (FileSetDefinition fileSet : (List<FileSetDefinition>) (List) configuration.getTarget().getFileSets()) {
            paramKeys.add(fileSet.getKey());
        }

        return paramKeys;
    }

    private boolean isConfigurationEventRelevant(PropertyChangeEvent evt) {
        return fRelevantKeys.contains(evt.getPropertyName()) ||
            Configuration.isWorkflowStepVisibilityChange(evt);
    }

    private void markNoResult(final WorkflowStep step) {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                fResults.remove(step.getKey());
                update();
            }
        });
    }

    private void markCompleted(final WorkflowStep step) {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                fCurrentProcess = null;
                fRunningStep = null;
                fResults.put(step.getKey(), WorkflowStepResult.COMPLETED);
                update();
            }
        });
    }

    private void markFailed(final WorkflowStep step) {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                fCurrentProcess = null;
                fRunningStep = null;
                fResults.put(step.getKey(), WorkflowStepResult.ERROR);
                update();
            }
        });
    }

    private void update() {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                fRunnable.clear();
                fEnabled.clear();
                fVisible.clear();

                final List<WorkflowStep> allSteps =
                    (List<WorkflowStep>) (List) fConfiguration.getTarget().getWorkflow().getFlattenedSteps();
                for (WorkflowStep s : allSteps) {
                    if (fConfiguration.isWorkflowStepVisible(s)) {
                        fVisible.add(s.getKey());
                    }
                }

                boolean enabled = true;
                for (WorkflowStep step : (List<WorkflowStep>) (List) fConfiguration.getTarget().getWorkflow().getSteps()) {
                    enabled = updateHelper(step, enabled);
                }
                fChangeListeners.stateChanged(new ChangeEvent(WorkflowModel.this));
            }
        });
    }

    /**
     * @param step A workflow step
     * @return true if step is visible as determined by the Configuration
     */
    public boolean isVisible(WorkflowStep step) {
        return fVisible.contains(step.getKey());
    }

    private boolean updateHelper(WorkflowStep step, boolean parentEnabled) {
        if (!isVisible(step)) {
            return parentEnabled;
        }

        final WorkflowStepResult result = getResult(step);

        final boolean isSkipped =
                (result == WorkflowStepResult.SKIPPED) &&
                !fConfiguration.isWorkflowStepSkipped(step);
        if (isSkipped) {
            // No longer skipped - blow away state
            fResults.put(step.getKey(), null);
        } else if (parentEnabled &&
            !isParent(step, fRunningStep) &&
            fConfiguration.isWorkflowStepSkipped(step) &&
            !allChildrenHaveResult(step, WorkflowStepResult.COMPLETED) &&
            result == null) {
            fResults.put(step.getKey(), WorkflowStepResult.SKIPPED);
        }

        // Compute enabled
        if (parentEnabled) {
            final Boolean forced = getForcedEnableOrDisable(step);
            if (forced != null && forced) {
                fEnabled.add(step.getKey());
            } else if (forced == null) {
                if (!step.isEnabledOnParentComplete() ||
                        getResult(step.getParent()) == WorkflowStepResult.COMPLETED) {
                    fEnabled.add(step.getKey());
                }
            }

            // Compute runnable
            if (step.isRunnableOrGroup()) {
                fRunnable.add(step.getKey());
            }
        }

        // Compute enabled of children
        for (WorkflowStep subStep : (List<WorkflowStep>) (List) step.getSubSteps()) {
            final boolean subStepEnabled = updateHelper(subStep, parentEnabled);
            if (!subStepEnabled && !fConfiguration.isWorkflowStepSkipped(subStep)) {
                parentEnabled = false;
            }
        }

        // If this is a leaf, set parentEnabled based on result
        if (step.isRunnable() &&
            fResults.get(step.getKey()) != WorkflowStepResult.COMPLETED &&
            !fConfiguration.isWorkflowStepSkipped(step)) {
            parentEnabled = false;
        } else if (!step.isRunnable() && parentEnabled) {
            // Set parent's result based on children
            if (fResults.get(step.getKey()) != WorkflowStepResult.SKIPPED) {
                if (allChildrenHaveResult(step, WorkflowStepResult.SKIPPED)) {
                    fResults.put(step.getKey(), WorkflowStepResult.SKIPPED);
                } else {
                    fResults.put(step.getKey(), WorkflowStepResult.COMPLETED);
                }   
            }
        }

        return parentEnabled;
    }

    private boolean allChildrenHaveResult(WorkflowStep parent, WorkflowStepResult result)
    {
        if (parent.getSubSteps().isEmpty()) {
            return false;
        }

        for (WorkflowStep child : (List<WorkflowStep>) (List) parent.getSubSteps()) {
            if (getResult(child) != result && isVisible(child)) {
                return false;
            }
        }

        return true;
    }
    private boolean isParent(WorkflowStep parent, WorkflowStep child)
    {
        if (child == null || parent == null) {
            return false;
        }

        if (child.getKey().equals(parent.getKey())) {
            return true;
        }

        return isParent(parent, child.getParent());
    }

    private class RunIterator implements Iterator<WorkflowStep> {
        private final Stack<Iterator<WorkflowStep>> fStack;
        private final ParameterRunnable<WorkflowStep> fResetCallback;
        private final WorkflowStep fRoot;
        private final WorkflowStep fEnd;
        private boolean fDidReset;
        private boolean fEnabled;
        private Iterator<WorkflowStep> fIterator;
        private WorkflowStep fNext;

        RunIterator(WorkflowStep group, WorkflowStep toExecute, ParameterRunnable<WorkflowStep> resetCallback) {
            fRoot = group;
            fEnd = toExecute;
            fResetCallback = resetCallback;
            fStack = new Stack<Iterator<WorkflowStep>>();
            if (group != null) {
                fIterator = group.getSubSteps().iterator();
            } else {
                fIterator = fConfiguration.getTarget().getWorkflow().getSteps().iterator();
            }
            if (toExecute != null) {
                // Check previous dependencies
                while (this.hasNext()) {
                    WorkflowStep step = this.next();
                    if (step.getKey().equals(toExecute.getKey()) ||
                            getResult(step) == null || getResult(step) == WorkflowStepResult.ERROR) {
                        // Found previous dependency. Reset and break out of this loop to run
                        fNext = step;
                        resetBeforeRun(fNext, fResetCallback);
                        fDidReset = true;
                        break;
                    }
                }
            }
            fEnabled = true;
        }

        public boolean hasNext() {
            if (fNext == null) {
                findNext();
            }
            return fNext != null;
        }

        public WorkflowStep next() {
            hasNext();
            if (fEnd != null && fNext != null && fNext.getKey().equals(fEnd.getKey())) {
                // Need to make sure the iterator doesn't go any further
                fStack.clear();
                fIterator = null;
            }
            final WorkflowStep next = fNext;
            fNext = null;
            if (!fDidReset && fEnabled) {
                resetBeforeRun(next, fResetCallback);
                fDidReset = true;
            }
            return next;
        }

        public void remove() {
            throw new UnsupportedOperationException();
        }

        private boolean isParent(WorkflowStep parent, WorkflowStep current) {
            if (current.getParent() == null) return false;
            return (current.getParent().getKey().equals(parent.getKey())) ||
                isParent(parent, current.getParent());
        }

        private void findNext() {
            while (fIterator != null) {
                while (fIterator.hasNext()) {
                    final WorkflowStep step = fIterator.next();
                    if (isRunnable(step) && step.isRunnable() && (!fConfiguration.isWorkflowStepSkipped(step) ||
                            (fEnd != null && step.getKey().equals(fEnd.getKey())))) {
                        fNext = step;
                        return;
                    } else if (!fConfiguration.isWorkflowStepSkipped(step) || (fEnd != null && isParent(step, fEnd))) {
                        if (isVisible(step) && step.isRunnable()) {
                            // Found something not already run.
                            // Possibly group if this is runTo iterator
                            fIterator = null;
                            fStack.clear();
                            return;
                        }

                        if (!step.getSubSteps().isEmpty()) {
                            fStack.push(fIterator);
                            fIterator = step.getSubSteps().iterator();

                            // Any steps in this group before the runTo step should be reset
                            // to force recalculation if this group is enabled.
                            if (getResult(step) == WorkflowStepResult.SKIPPED) {
                                setResult(step, null);
                            }
                        }
                    } else {
                        // Step is skipped, so set result now
                        fResults.put(step.getKey(), WorkflowStepResult.SKIPPED);
                        update();
                    }
                }

                if (fStack.isEmpty()) {
                    fIterator = null;
                } else {
                    fIterator = fStack.pop();
                }
            }

            if (fRoot != null) {
                setResult(fRoot, WorkflowStepResult.COMPLETED);
            }
        }
    }
}
