/*
 * Base for a workflow step widget whose run process succeeds only when the workflow dialog's model
 * marks the step COMPLETED. The constructor looks up the step by key. Running the process calls
 * updateStepState, which queues a task on the Swing event thread that writes computeStepState's
 * result into the model. The process then queues a second task that reads that result back and
 * either fails or finishes the command. Because invokeLater keeps this order, the check sees the
 * state that was just written. Subclasses supply computeStepState and may relax the failure rule
 * through isConsiderIncompleteRunFailure.
 */
package com.mathworks.toolbox.coder.plugin.workflow;

import com.mathworks.project.api.Command;
import com.mathworks.project.api.CommandExecutionException;
import com.mathworks.project.api.CommandStatus;
import com.mathworks.project.api.DeploymentProcess;
import com.mathworks.project.impl.engine.DeploymentEngine;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.project.impl.model.WorkflowStep;
import com.mathworks.project.impl.model.WorkflowStepResult;
import com.mathworks.toolbox.coder.proj.workflowui.WorkflowDialog;
import com.mathworks.toolbox.coder.proj.workflowui.WorkflowModel;
import com.mathworks.toolbox.coder.proj.workflowui.WorkflowStepWidget;

import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Abstract workflow step base class for which a single completed execution is required in order
 * for the step to be considered successfully completed.
 */
public abstract class AbstractRequiredInputStep implements WorkflowStepWidget
{
    private final WorkflowStep fStep;
    private final Configuration fConfiguration;

    protected AbstractRequiredInputStep(@NotNull Configuration configuration, @NotNull String stepKey) {
        fConfiguration = configuration;
        // Looked up once here; getStepFromModel makes the same lookup and is marked @Nullable, so
        // an unknown key can leave this null.
        fStep = fConfiguration.getTarget().getWorkflow().getStepByKey(stepKey);
    }

    @Override
    public final DeploymentProcess createStepRunProcess() {
        // The process holds a single command, and its cancel does nothing, so every run ends in
        // exactly one failed or finished call.
        return DeploymentEngine.createProcess(fConfiguration,
                                              new Command[]{new Command() {
                                                  @Override
                                                  public void execute(final CommandStatus context) {
                                                      // Kept so the inner Runnable can pass this command
                                                      // to CommandExecutionException, because inside the
                                                      // Runnable "this" refers to the Runnable.
                                                      final Command command = this;
                                                      //update the step state
                                                      updateStepState();
                                                      //finish process of all components on EDT
                                                      SwingUtilities.invokeLater(new Runnable() {
                                                          // Runs after the setResult task that updateStepState
                                                          // queued just before, so getResult reads the freshly
                                                          // computed state.
                                                          @Override
                                                          public void run()
                                                          {
                                                              //an incomplete run is only a failure if
                                                              //isConsiderIncompleteRunFailure returns true
                                                              if ((WorkflowDialog.getInstance() == null || WorkflowDialog.getInstance().getModel().getResult(fStep) != WorkflowStepResult.COMPLETED) && isConsiderIncompleteRunFailure()) {
                                                                  context.failed(new CommandExecutionException(command));
                                                              } else {
                                                                  context.finished();
                                                              }
                                                          }
                                                      });
                                                  }

                                                  @Override
                                                  public void cancel() {
                                                  }
                                              }});
    }

    protected final WorkflowStep getStep() {
        return fStep;
    }

    /**
     * Safe to call from any thread because all of its work is deferred to the event thread. When
     * no dialog exists at that time, computeStepState is not called and nothing is stored.
     */
    protected final void updateStepState() {
        SwingUtilities.invokeLater(new Runnable()
                                   {
                                       @Override
                                       public void run()
                                       {
                                           if (WorkflowDialog.getInstance() != null) {
                                               WorkflowDialog.getInstance().getModel().setResult(fStep, computeStepState());
                                           }
                                       }
                                   });
    }

    /**
     * Called only on the event dispatch thread, from the task queued by updateStepState.
     */
    protected abstract WorkflowStepResult computeStepState();

    @Override
    public void reset() {
        // Reset recomputes the state rather than clearing it, so the step then shows whatever
        // computeStepState reports for the current inputs.
        updateStepState();
    }

    @Override
    public final boolean hasIntegratedControlsAndOutput() {
        return true;
    }

    @Nullable
    protected final WorkflowStepResult getStepResult(final @NotNull String stepName) {
        WorkflowStep step = getStepFromModel(stepName);
        // Null when the key names no step; otherwise the result stored in the dialog's model.
        return step == null ? null : getWorkflowModel().getResult(step);
    }

    @Nullable
    protected final WorkflowStep getStepFromModel(final @NotNull String stepName)
    {
        return fConfiguration.getTarget().getWorkflow().getStepByKey(stepName);
    }

    @NotNull
    protected final WorkflowModel getWorkflowModel() {
        // Unlike updateStepState, this does not check for a missing dialog, so call it only while
        // a WorkflowDialog instance exists.
        return WorkflowDialog.getInstance().getModel();
    }

    /**
     * Should a missing or incomplete run be considered a failure?
     * @return - flag indicating if a missing or incomplete run is considered a failure. (Default:true)
     */
    protected boolean isConsiderIncompleteRunFailure() {
        return true;
    }
}
