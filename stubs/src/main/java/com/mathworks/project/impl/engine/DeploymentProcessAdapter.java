package com.mathworks.project.impl.engine;

import com.mathworks.project.api.DeploymentProcessMonitor;
import com.mathworks.project.api.SubProcessType;

/** Stand-in for the host's deployment project framework (DeploymentProcessAdapter): a monitor that ignores all. */
public class DeploymentProcessAdapter implements DeploymentProcessMonitor {
    public void commandStarted(String command) {
    }

    public void commandOutput(String output) {
    }

    public void commandError(String error) {
    }

    public void subProcessStarted(SubProcessType type) {
    }

    public void finished() {
    }

    public void failed() {
    }

    public void canceled() {
    }
}
