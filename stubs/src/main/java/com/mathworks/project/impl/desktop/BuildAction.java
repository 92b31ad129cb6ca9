package com.mathworks.project.impl.desktop;

import com.mathworks.project.api.*;
import com.mathworks.project.impl.*;
import com.mathworks.project.impl.engine.*;
import com.mathworks.project.impl.filesetui.*;
import com.mathworks.project.impl.logui.*;
import com.mathworks.project.impl.model.*;
import com.mathworks.project.impl.plaf.*;
import com.mathworks.project.impl.plugin.*;
import com.mathworks.project.impl.settingsui.*;
import com.mathworks.project.impl.settingsui.table.*;
import com.mathworks.project.impl.settingsui.validation.*;
import com.mathworks.project.impl.table.*;
import com.mathworks.project.impl.util.*;
import com.mathworks.project.impl.workflowui.*;

/**
 * Stand-in for the host's deployment project framework (BuildAction): the project window's build
 * action. With a workflow invoker it hands the open project to it (the client's workflow dialog);
 * a build without workflow makes the process of the given factory, tells the monitor how it ends
 * and runs it. The host's own build script is the host's: the default factory's process has no
 * commands. Called members only.
 */
public class BuildAction extends ProjectAction {
    /** Makes the deployment process of a build of a project. */
    public interface ProcessFactory {
        DeploymentProcess createProcess(Project project) throws InvalidProjectException;
    }

    /** The target's own build: the host runs its script, which no stand-in command does here. */
    public static class DefaultProcessFactory implements ProcessFactory {
        public DeploymentProcess createProcess(Project project) throws InvalidProjectException {
            return DeploymentEngine.createProcess(project.getConfiguration(), true,
                    SubProcessType.USER_REQUESTED_BUILD, new Command[0]);
        }
    }

    private final ProjectClient fClient;
    private com.mathworks.util.ParameterRunnable<Project> fWorkflowInvoker;

    public BuildAction(ProjectClient client) {
        super("BUILD", BuiltInResources.getString("action.build"), null);
        fClient = client;
    }

    public void setWorkflowInvoker(com.mathworks.util.ParameterRunnable<Project> invoker) {
        fWorkflowInvoker = invoker;
    }

    public void actionPerformed(java.awt.event.ActionEvent e) {
        Project project = fClient == null ? null : fClient.getProject();
        if (project == null) {
            return;
        }
        if (fWorkflowInvoker != null) {
            fWorkflowInvoker.run(project);
        } else {
            startBuildWithoutWorkflow(project, new DefaultProcessFactory(), null);
        }
    }

    /** Builds the project with the factory's process; the monitor, if any, is told how it ends. */
    public void startBuildWithoutWorkflow(Project project, ProcessFactory factory, DeploymentProcessMonitor monitor) {
        DeploymentProcess process;
        try {
            process = factory.createProcess(project);
        } catch (InvalidProjectException e) {
            if (monitor != null) {
                monitor.failed();
            }
            return;
        }
        if (monitor != null) {
            process.addMonitor(monitor);
        }
        if (fClient != null) {
            fClient.disableChangeActionsWhileRunning(process);
        }
        process.start();
    }
}
