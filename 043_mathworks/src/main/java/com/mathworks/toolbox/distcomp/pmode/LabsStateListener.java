package com.mathworks.toolbox.distcomp.pmode;

/**
 * Interface used to notify objects when all labs are idle.
 */
interface LabsStateListener {
    /**
     * Observers are called back using the listener executor.
     */
    public void labsAreIdle();
}
