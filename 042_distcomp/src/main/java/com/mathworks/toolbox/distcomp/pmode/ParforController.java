package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.util.ByteBufferHandle;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Controls the labs taking part in a parfor loop and the intervals sent to them.
 */
public interface ParforController {
    
    /**
     * @return number of acquired labs
     * @throws SessionDestroyedException 
     */
    public int acquireLabs(final int requiredLabs) throws SessionDestroyedException;
    
    public int getNumAcquiredLabs();

    /**
     * Waits for the loop to complete within the given time.
     */
    public boolean awaitCompleted(final int numTotalLabs, final TimeUnit unit);
    
    /**
     * Start a loop on the acquired labs.
     */
    public void beginLoop(final ByteBufferHandle[] clientResult);
    
    /**
     * @return true if the interval was added
     */
    public boolean addInterval(final int indicesPerLab, final ByteBufferHandle[] clientResult);
    
    /**
     * @return true if the final interval was added
     */
    public boolean addFinalInterval(final int remainingIndices, final ByteBufferHandle[] clientResult);
    
    /**
     * Each completed interval is delivered here as an IntervalResult for the consumer to take.
     */
    public BlockingQueue<IntervalResult> getIntervalCompleteQueue();
    
    public void interrupt();
    
    /**
     * The variant used when the loop is stopped because of a failure, as opposed to interrupt().
     */
    public void interruptOnError();
    
    public DrainableOutput getDrainableOutput();
    
    /**
     * The outcome of a completed interval: either a result or an error.
     */
    public interface IntervalResult {
        
        /**
         * @return the tag of the completed interval
         */
        public int getTag();
        
        /**
         * When true, getError holds the failure; otherwise getResult holds the outcome.
         */
        public boolean hasError();
        
        public Object getResult();
        
        public Object getError();
        
    }

}
