package com.mathworks.cmlink.util.adapter;

/* Stand-in for the host's source-control link library (not in any part): stops the processes of source-control tasks when triggered. */
public interface TriggerableTerminator {
    void terminate();

    boolean isTerminated();
}
