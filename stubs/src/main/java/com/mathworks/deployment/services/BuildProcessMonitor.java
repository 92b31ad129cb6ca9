package com.mathworks.deployment.services;

import com.mathworks.project.api.DeploymentProcessMonitor;
import com.mathworks.project.api.SubProcessType;

/* Stand-in for the host's deployment services (not in any part): watches a process to its end, keeping whether it
 * failed and its last line. */
public class BuildProcessMonitor implements DeploymentProcessMonitor {
    private volatile boolean fCompleted;
    private volatile boolean fError;
    private volatile String fMessage;

    public void commandStarted(String command) {
    }

    public void commandOutput(String output) {
        fMessage = output;
    }

    public void commandError(String error) {
        fMessage = error;
    }

    public void subProcessStarted(SubProcessType type) {
    }

    public void finished() {
        fCompleted = true;
    }

    public void failed() {
        fError = true;
        fCompleted = true;
    }

    public void canceled() {
        fError = true;
        fCompleted = true;
    }

    public boolean isBuildCompleted() {
        return fCompleted;
    }

    public boolean hadError() {
        return fError;
    }

    /** The last line the process reported. */
    public String getBuildMessage() {
        return fMessage;
    }
}
