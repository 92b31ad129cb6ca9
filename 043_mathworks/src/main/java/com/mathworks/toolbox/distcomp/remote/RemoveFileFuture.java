package com.mathworks.toolbox.distcomp.remote;

import java.util.Set;

/**
 * Both queries wait on the same remove command. Each one throws FulfillmentException if that
 * command failed.
 */
public interface RemoveFileFuture {
    /**
     * Return the names of the files removed for the remove command.  This method
     * blocks until the requested remove command completes or fails.
     *
     * @return The set of files removed in the given remove command.
     *
     * @throws InterruptedException
     *      If the thread is interrupted while awaiting the command completion.
     * @throws FulfillmentException
     *      If the command fails to complete.
     */
    Set<String>            getRemovedFileNames() throws InterruptedException, FulfillmentException;

    /**
     * Return those files that were requested for remove but were discovered to
     * not exist.  This method blocks until the requested remove command completes
     * or fails.
     *
     * @return The set of files requested for removal that could not be found on the
     * remote host.
     *
     * @throws InterruptedException
     *      If the thread is interrupted while awaiting the command completion.
     * @throws FulfillmentException
     *      If the command fails to complete.
     */
    Set<String>            getMissingFileNames() throws InterruptedException, FulfillmentException;

}
