package com.mathworks.cmlink.management.pool.shared;

import com.mathworks.cmlink.util.adapter.TriggerableTerminator;

/* Stand-in for the host's source-control link library (not in any part): a terminator that remembers it was triggered. */
public class CMProcessTerminator implements TriggerableTerminator {

    private volatile boolean fTerminated;

    @Override
    public void terminate() {
        fTerminated = true;
    }

    @Override
    public boolean isTerminated() {
        return fTerminated;
    }
}
