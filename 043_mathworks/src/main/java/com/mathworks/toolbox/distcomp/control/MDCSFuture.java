package com.mathworks.toolbox.distcomp.control;

import com.mathworks.toolbox.distcomp.remote.FulfillmentException;
import com.mathworks.toolbox.distcomp.remote.Future;

/**
 * Future for MDCS 
 */

public class MDCSFuture implements Future {

    /**
     * Set once, at construction. The results are already present, so there is nothing to cancel or
     * wait for.
     */
    MDCSCommandResults fResults;
    
    /**
     * Create a future that holds the results of an already run command.
     
     @param results the method for the remote command to return its results
     */
    public MDCSFuture(MDCSCommandResults results) {
        fResults = results;
    }
    
    /**
     * For MDCS commands this returns an MDCSCommandResults object that holds
     * the commands results.
     */
    public MDCSCommandResults getResults() {
        // Returns whatever was passed to the constructor, null included, without blocking.
        return fResults;
    }
    
    /** {@inheritDoc} */
    public void cancel() {
        // Nothing to do
    }

    /**
     * The results are already available, so this is always false.
     
     {@inheritDoc}
     */
    public boolean isRunning() {
        return false;
    }

    /** {@inheritDoc} */
    public void awaitEnd() throws InterruptedException, FulfillmentException {
        // Nothing to do
    }

}
