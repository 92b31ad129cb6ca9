package com.mathworks.toolbox.coder.proj.workflowui;

import com.mathworks.project.api.DeploymentProcess;
import com.mathworks.project.api.ProjectComponent;

/**
 * Common functionality of a workflow step widget.
 */
public interface WorkflowStepWidget extends ProjectComponent {
    /**
     * Make this step the active step of the workflow.
     */
    void activate();

    /**
     * Reset the state of this step.
     */
    void reset();

    /**
     * Create a deployment process that runs this step.
     *
     * @return the deployment process for this step
     */
    DeploymentProcess createStepRunProcess();

    /**
     * Return a flag specifying whether the step provides integrated controls and output.
     *
     * @return flag specifying whether the workflow step provides integrated controls and output.
     */
    boolean hasIntegratedControlsAndOutput();
}
