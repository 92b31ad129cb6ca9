package com.mathworks.toolbox.distcomp.mjs.core.task;

/** These are the potential states of a task in the core scheduler. */
public enum State {
    PENDING(false), RUNNING(false), FINISHED(true), FAILED(true), CANCELLED(true);

    private final boolean fTerminal;

    State(final boolean terminal) {
        fTerminal = terminal;
    }

    /** @return whether the task has ended, so that its state no longer changes */
    public boolean isTerminal() {
        return fTerminal;
    }
}
