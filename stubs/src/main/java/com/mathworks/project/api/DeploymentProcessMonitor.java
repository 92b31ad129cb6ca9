package com.mathworks.project.api;

/** Stand-in for the host's deployment project framework (DeploymentProcessMonitor): hears a process run. */
public interface DeploymentProcessMonitor {
    void commandStarted(String command);

    void commandOutput(String output);

    void commandError(String error);

    void subProcessStarted(SubProcessType type);

    void finished();

    void failed();

    void canceled();
}
