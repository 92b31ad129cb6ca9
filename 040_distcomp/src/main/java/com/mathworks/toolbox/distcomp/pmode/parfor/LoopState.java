package com.mathworks.toolbox.distcomp.pmode.parfor;

/**
 * State of the loop.
 */
enum LoopState
{
    /** No workers have been acquired yet. */
    INITIALIZED(0),
    /** Workers have been acquired but not yet sent any interval. */
    ACQUIRED(1),
    /** Intervals are being sent. */
    STARTED(2),
    /** The final interval has been sent. */
    SEND_COMPLETE(3),
    /** All results have been received. */
    RECEIVE_COMPLETE(4);

    /** The order in acyclic sequence for loop states. */
    private final int fOrder;

    /**
     * Order values rise by one in declaration order, so getOrder() agrees with the enum's own
     * compareTo, which WorkerState sorting uses. Keep the two in step.
     */
    LoopState(final int order)
    {
        fOrder = order;
    }

    int getOrder() {
        return fOrder;
    }
}
