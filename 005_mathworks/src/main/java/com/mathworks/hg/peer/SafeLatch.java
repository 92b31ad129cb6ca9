package com.mathworks.hg.peer;

import com.mathworks.util.FactoryUtils;

/**
 * Latch subclass that lets MATLAB run while waiting for the latch.
 */
public class SafeLatch extends Latch {
    private final int WAIT_TIME = 10; // milliseconds

    /**
     * Waits for the latch, giving MATLAB a chance to run between waits.
     * 
     * @throws InterruptedException
     */
    public void acquire() throws InterruptedException {
        // Interrupt status is checked only once, before polling, and Thread.interrupted clears it.
        if (Thread.interrupted())
            throw new InterruptedException();
        // Polls latched_ every 10 ms instead of relying on notify. Between polls, matlabWait lets
        // MATLAB run while this monitor is held, so the synchronized release waits until it
        // returns.
        while (! latched_) {
          synchronized(this) {
              wait(WAIT_TIME);
              safeWait();
          }
        }
    }
    
    /**
     * Releases the latch and notifies MATLAB.
     */
    public synchronized void release() {
        super.release();
        // Notifies MATLAB only after the latch is set.
        FactoryUtils.matlabNotify();
    }
    
    private void safeWait() {
        DebugUtilities.logMessage(4096,
                                  "SafeLatch.safeWait: entering",
                                  this);
        try {
            FactoryUtils.matlabWait();
        } catch (Exception e) {
            DebugUtilities.logMessage(4096,
                                      "SafeLatch.safeWait: Exception",
                                      this);
        }
        DebugUtilities.logMessage(4096,
                                  "SafeLatch.safeWait: leaving",
                                  this);
    }
}
