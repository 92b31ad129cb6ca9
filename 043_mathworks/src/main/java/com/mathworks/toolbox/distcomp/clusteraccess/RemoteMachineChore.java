package com.mathworks.toolbox.distcomp.clusteraccess;

import java.util.List;

/**
 * A job for the workflow on the remote host.
 * @see OneTimeChore
 */
interface RemoteMachineChore extends Runnable {
    
    /**
     * Cancel the chore immediately (i.e. asynchronously),
     * even if it is still running. 
     * <p>
     * Does not block or throw.
     */
    void cancel();
    
    /**
     * Waits for the chore to finish executing (i.e. synchronously), 
     * even if it was canceled. 
     * <p>
     * Returns under the following conditions:
     *  <ol>
     *   <li> The chore completed successfully.
     *   <li> The chore is canceled. 
     *  </ol>
     *
     * @return If the chore completed successfully.
     * @throws RemoteMachineException If there are problems with
     * the remote machine interaction.
     * @throws InterruptedException If the thread is interrupted
     * while blocking.
     */
    boolean awaitEnd() throws RemoteMachineException,
        InterruptedException;
    
    /**
     * Whether the chore has ended.
     * 
     * @return If the chore has ended.
     */
    boolean hasEnded();
    
    /**
     * Problems that occurred during the operation.
     * 
     * @return The problems that occurred, may be empty but not null.
     */
    List<Throwable> getProblems();
        
    /**
     * The prefix to be put on each logging message.
     * @return The prefix.
     */
    String logPrefix();
}
