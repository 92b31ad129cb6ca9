package com.mathworks.deployment.model;

/* Stand-in for the host's deployment framework (not in any part): told when a file analysis of the project ends. */
public interface FileAnalysisServiceEventListener {
    void fileAnalysisServiceCompleted(DepfunEvent event);

    /** An analysis starts. */
    default void fileAnalysisServiceStarted() {
    }

    /** An analysis ends (done or cancelled). */
    default void fileAnalysisServiceStopped() {
    }
}
