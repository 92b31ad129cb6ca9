package com.mathworks.cmlink.util.interactor;

/* Stand-in for the host's source-control link library (not in any part): told when a source-control task starts and ends. */
public interface CMMonitor {
    void taskStarted();

    void taskFinished();
}
