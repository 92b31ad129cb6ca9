package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.shared.ProcessInstance;
import com.mathworks.toolbox.distcomp.pmode.shared.ReturnMessage;
import com.mathworks.toolbox.distcomp.util.ByteBufferHandle;

import java.util.concurrent.TimeUnit;

/**
 * Controls an "SPMD session" - a block of commands
 * executed in a parallel.job that have enclosed in an spmd
 * {}-block". This is different from a "normal" pmode session,
 * where the labs sit completely idle, 
 * waiting for the next command to be typed at the MATLAB prompt.
 * 
 * This class handles all returns messages from all labs,
 * and handles all coordination required to guarantee that
 * the messages are handed back correctly.
 * 
 */
public interface SpmdController {

    /**
     * Acquire the labs for use with this controller.
     */
    public boolean acquireLabs( ProcessInstance[] procs ) throws SessionDestroyedException;
    
    /**
     * Send the SPMD block to all acquired labs.
     */
    public void initiateRemoteSpmdBlock( ByteBufferHandle aCommsHandle, ByteBufferHandle aFcnsHandle );

    /**
     * Block until all processes have completed (successfully or in error)
     */
    public boolean awaitBlock( long aTimeout, TimeUnit aUnit );

    /** Block until the system is clean again */
    public boolean awaitCleanup( long aTimeout, TimeUnit aUnit );
    
    /** Get the result from the nominated lab */
    public ReturnMessage getBlockResult( ProcessInstance procInst );
    
    /** Get the cleanup result from the nominated lab */
    public ReturnMessage getCleanupResult( ProcessInstance procInst );

    /** Get the key flush result from the nominated lab */
    ReturnMessage getKeyFlushResult(ProcessInstance procInst);

    /** If an error caused an interrupt, this gives the process that caused it. */
    public ProcessInstance getProcessCausingInterrupt();

    /** If an error caused an interrupt, this gives the return message that caused it. */
    public ReturnMessage getMessageCausingInterrupt();
    
    /**
     * Dispose the controller, interrupting the running command if necessary
     */
    public void dispose();

    /**
     * Send an interrupt to currently-running labs
     */
    public void interrupt();

}
