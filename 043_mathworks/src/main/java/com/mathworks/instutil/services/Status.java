package com.mathworks.instutil.services;

/**
 * A service thread's state, read and written from the executor and the waiting thread. It is
 * ERROR until the call reports an outcome.
 */
class Status {
    private volatile ServiceThreadState fState = ServiceThreadState.ERROR;

    ServiceThreadState get() {
        return fState;
    }

    void set(ServiceThreadState state) {
        fState = state;
    }
}
