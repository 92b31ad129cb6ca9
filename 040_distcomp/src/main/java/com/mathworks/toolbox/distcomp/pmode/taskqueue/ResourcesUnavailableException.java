package com.mathworks.toolbox.distcomp.pmode.taskqueue;

/**
 * The task queue could acquire no workers to run its tasks on: the tasks are cancelled with it.
 */
public class ResourcesUnavailableException extends Exception {

    private static final long serialVersionUID = 1L;

    public ResourcesUnavailableException() {
        super("No workers are available to run the task.");
    }
}
