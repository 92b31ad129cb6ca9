package com.mathworks.cmlink.util.interactor;

/* Stand-in for the host's source-control link library (not in any part): told when a source-control operation starts and ends. */
public interface CMMonitor {
    void sendCMBusyEvent(String operationName);

    void sendCMFreeEvent();
}
