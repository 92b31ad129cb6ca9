/*
 * Declares operations for running a block on a group of process instances: acquiring them,
 * starting the block from arrays of byte-buffer handles for the callable and its arguments,
 * waiting with a timeout for the block and cleanup phases, and reading one ReturnMessage per
 * instance for the block, cleanup and key flush steps.
 */
package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.poolmessaging.ProcessInstance;
import com.mathworks.toolbox.distcomp.pmode.shared.ReturnMessage;
import com.mathworks.toolbox.distcomp.util.ByteBufferHandle;

import java.util.concurrent.TimeUnit;

public interface SpmdController {
    /**
     * Can throw SessionDestroyedException instead of returning a result.
     */
    public boolean acquireLabs(final ProcessInstance[] someInstances) throws SessionDestroyedException;
    public void initiateRemoteSpmdBlock( ByteBufferHandle[] aCallableHandle,
                                         ByteBufferHandle[] argsHandle );
    public boolean awaitBlock(long timeout, TimeUnit unit);
    public boolean awaitCleanup(long timeout, TimeUnit unit);
    public ReturnMessage getBlockResult(final ProcessInstance anInstance);
    public ReturnMessage getCleanupResult(final ProcessInstance anInstance);
    public ReturnMessage getKeyFlushResult(final ProcessInstance anInstance);

    /**
     * Neither interrupt query takes an instance, so each reports a single source for the whole
     * controller.
     */
    public ProcessInstance getProcessCausingInterrupt();
    public ReturnMessage getMessageCausingInterrupt();
    
    public void interrupt();
    public void dispose();
}
