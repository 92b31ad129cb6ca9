package com.mathworks.toolbox.distcomp.pmode.shared;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Used to manage expected responses from labs/peers.
 *
 * <p>This class helps a client in managing multiple responses expected when it
 * sends the same command to all labs, where the responses from the labs are
 * independent and can be processed in any order.
 */
public class LabsResponseVector<T> {
    /**
     * A Set which contains the index (worker ID or rank) of all Labs. The object
     * will be set/initialized at creation time only, and not modified later.
     * Only use an immutable, and thread-safe Set object here.
     */
    private final Set<T> fLabsExpecting;

    /** 
     * A Set which contains the index (worker ID or rank) of all Labs which have 
     * responded to a Command already.  
     */ 
    private final Set<T> fLabsGot; 

    /** 
     * Constructs a LabsResponseVector expecting responses from the given sources. 
     */ 
    public LabsResponseVector(List<T> sources) { 
        // With assertions disabled an empty list is accepted, and hasAllResponses() is then true
        // at once.
        assert (sources.size() > 0) : "Number of labs/sources must be > 0."; 
  
        // No responses received yet 
        fLabsGot = new HashSet<T>(); 
  
        // Add all sources to the expected set, and then 
        // create an immutable set with this. 
        Set<T> labsExpectingTemp = new HashSet<T>(); 
        // Duplicate ids in sources collapse into one expected entry.
        labsExpectingTemp.addAll(sources); 
  
        // Convert to an unmodifiable set 
        fLabsExpecting = Collections.unmodifiableSet(labsExpectingTemp); 
    } 
  
    /** 
     * Registers that a lab with the given source Id has responded. 
     * 
     * An assert is used to perform simple internal consistency checks. 
     * @throws AssertionError if (i) invalid source index is provided, or if (ii)  
     *                    a valid source index is provided more than once. 
     */ 
    public synchronized void receivedResponse(T sourceId) { 
        // Both checks run only with assertions enabled. Otherwise an unknown id is stored but
        // never counts toward completion, and a repeated id is absorbed by the set.
        assert fLabsExpecting.contains(sourceId) : "Invalid source index " + sourceId;         
        assert !fLabsGot.contains(sourceId) : "Received multiple responses from source index " + sourceId; 

        // Add the source index to the set 
        this.fLabsGot.add(sourceId); 
    } 
      
    /** 
     * Checks whether all expected responses have been accumulated 
     * @return true iff all responses have been received. 
     */ 
    public synchronized boolean hasAllResponses() { 
        // Ids outside the expected set do not affect this result.
        return this.fLabsGot.containsAll(this.fLabsExpecting); 
    } 
  
    /** 
     * Clears out all labs which added to this LabsResponseVector so far.  
     */ 
    public synchronized void clearAll() { 
        // Only received ids are dropped. The expected set stays, so the vector can be reused for
        // the next command.
        this.fLabsGot.clear(); 
    } 
 
    /** 
     * Wait till responses from all the labs have been received. 
     * 
     * @param maxTimeToWait Time in milliseconds. Must be > 0. 
     *  
     * @throws AssertionError if maxTimeToWait <= 0 
     */ 
    public void waitTillHasAllResponses(int maxTimeToWait) { 
        // Not synchronized, so responders can take the lock between polls. It returns silently on
        // timeout; call hasAllResponses() to tell which case occurred.
        assert maxTimeToWait > 0 : "Wait time must be positive."; 
        long timeWaited = 0; // time spent waiting 
        final int SLEEP_TIME = 50;  // in milliseconds 
        final long startTime = System.currentTimeMillis(); 

        //Wait till hasAllResponses is true or we have timed out
        while (!hasAllResponses() && timeWaited <= maxTimeToWait) { 
            try { 
                // Polling in 50 ms steps lets the wait run over. With 120 ms, checks fall near 50,
                // 100 and 150, so it returns around 150 ms.
                Thread.sleep(SLEEP_TIME); 
            } catch (InterruptedException e) { 
                // Keep the interrupt status for the caller and stop waiting.
                Thread.currentThread().interrupt();
                return;
            } 

            // Check time
            timeWaited = System.currentTimeMillis() - startTime;
        } 
    } 
 }
