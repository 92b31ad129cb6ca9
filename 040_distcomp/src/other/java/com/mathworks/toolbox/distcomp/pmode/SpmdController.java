package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.shared.ReturnMessage;
import com.mathworks.toolbox.distcomp.util.ByteBufferHandle;

import java.util.concurrent.TimeUnit;

/**
 * One controller runs one block. acquireProcesses sets up its state, and each later call relies on
 * that state. Only one initiateRemoteSpmdBlock call is allowed per controller.
 */
interface SpmdController {

    /**
     * Acquire the specified labs for subsequent use
     *
     * @throws SessionDestroyedException if the session is not running
     */
    void acquireProcesses(int[] labIndices) throws SessionDestroyedException;

    /**
     * Sends out a block to all processes, return.
     */
    void initiateRemoteSpmdBlock(ByteBufferHandle[] functionBundle, ByteBufferHandle[] attachedFiles);

    /**
     * Wait for last block to complete (or timeout).
     *
     * Return true if the block completed.
     */
    boolean awaitBlock(long time, TimeUnit unit);

    /**
     * Wait for last cleanup to complete (or timeout).
     *
     * Return true if the cleanup completed.
     */
    boolean awaitCleanup(long time, TimeUnit unit);

    /**
     * Get the return message resulting for an executing block. Must be called
     * after awaitBlock is called.
     *
     * @return the result message
     */
    ReturnMessage getBlockResult(int labIndex);

    /**
     * Get the return message resulting from the cleanup after an execution. Must
     * be called after awaitCleanup is called.
     *
     * @return the result message
     */
    ReturnMessage getCleanupResult(int labIndex);

    // Methods for command windows

    // Interrupt for this run of the algorithm
    void interrupt();

    // State information about what caused the interrupt
    int getProcessCausingInterrupt();
    /**
     * Null until an error result from a lab triggers an interrupt. Until then
     * getProcessCausingInterrupt returns -1.
     */
    ReturnMessage getMessageCausingInterrupt();

    // Drain the output of this SPMD, using System.out
    void drainIO(boolean wait);

    /**
     * If a block was sent and is unfinished, this interrupts it. If no block was sent, both waits
     * complete at once and the workers are released.
     */
    void dispose();
}
