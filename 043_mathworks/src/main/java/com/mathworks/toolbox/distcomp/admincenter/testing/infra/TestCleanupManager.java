/*
 * Guards a server against overlapping test runs and undoes their side effects. One shared instance
 * holds a lockdown tied to a RunIdentifier, and tests registered under that ID are later cleaned
 * up by category. lockDownForTesting claims the lock and starts a Watchdog thread.
 * addTestToCleanupManager and cleanupTests check the run ID and push back the watchdog's deadline,
 * and releaseLockDownForTesting drops the lock and stops the watchdog. If nothing resets the
 * deadline for three minutes, the watchdog releases the lock itself, holding the same monitor as
 * the synchronized methods while it checks.
 */
package com.mathworks.toolbox.distcomp.admincenter.testing.infra;

import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.test.CleanableTest;
import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.test.RunIdentifier;
import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.util.CleanupFailureException;
import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.util.LockingException;
import com.mathworks.toolbox.distcomp.sysadmin.testing.shared.TestCategory;
import com.mathworks.toolbox.distcomp.logging.DistcompLevel;

import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Level;

public class TestCleanupManager
{
    /**
     * Cleanable tests registered during a run. cleanupTests removes each one it handles, so a
     * registered test is cleaned at most once.
     */
    private Vector<CleanableTest> fTestVector = null;
    private Watchdog fWatchdog = null;
    
    // Three minutes, in milliseconds.
    private static final long sWATCHDOG_TIMEOUT_MILLIS = 3*60*1000;
    
    //needed for singleton pattern
    private static TestCleanupManager sTestCleanupManager = null;
    
    private TestCleanupManager()
    {
        fTestVector = new Vector<CleanableTest>();
        fWatchdog = new Watchdog(sWATCHDOG_TIMEOUT_MILLIS);
    }
    
    /**
     * The instance is created lazily on the first call; synchronizing on the class makes
     * concurrent first calls share one instance.
     */
    public static synchronized TestCleanupManager instance()
    {
        if (sTestCleanupManager == null)
            sTestCleanupManager = new TestCleanupManager();
        return sTestCleanupManager;
    }
    
    /**
     * A sentinel compared by identity in validateRunID: while fRunID is this object, no run holds
     * the lock.
     */
    private final RunIdentifier fDefaultRunID = new RunIdentifier();
    
    private boolean fLockedForTesting = false;
    
    // Initialized to the default run ID, meaning not locked
    private RunIdentifier fRunID = fDefaultRunID;
    
    public synchronized void lockDownForTesting(RunIdentifier runID) throws LockingException
    {
        log(DistcompLevel.TWO, "received lock down command. Currently locked: " + fLockedForTesting);
        // While unlocked, fRunID is the default, so the validation below passes. A second lockdown
        // while locked is refused even when it carries the same run ID.
        if(fLockedForTesting == false)
        {
            validateRunID(runID);
            lockDown(runID);
            try
            {
                fWatchdog.wakeup();
            }
            catch(Exception e)
            {
                // If the watchdog thread cannot start, the lock is undone, so the server is not
                // left locked with nothing to time it out.
                releaseLock();
                throw new LockingException("could not wake up watchdog", e);
            }
        }
        else
            throw new LockingException("Unable to lock MDCS as it is already in lockdown. Another test is probably running.");
    }
    
    public synchronized void releaseLockDownForTesting(RunIdentifier runID) throws LockingException
    {
        log(DistcompLevel.TWO, "received release command. Currently locked: " + fLockedForTesting);
        if(fLockedForTesting == true)
        {
            // Only the run that holds the lock can release it; a mismatched ID throws before any
            // state changes.
            validateRunID(runID);
            releaseLock();
            try
            {
                fWatchdog.sleep();
            }
            catch(Exception e)
            {
                // This exception is not a big deal. It might happen if we unlock
                // after the watchdog has quit
                log(DistcompLevel.TWO, "watchdog died prematurely: " + e.toString());
            }
        }
        else
        {
            throw new LockingException("MDCS was not in lockdown");
        }
    }
    
    // Any run ID is accepted while unlocked; otherwise it must match the
    // run ID that holds the lockdown.
    public void validateRunID(RunIdentifier runID) throws LockingException
    {
        if(fRunID != fDefaultRunID && !fRunID.equals(runID))
            throw new LockingException("Invalid RunIdentifier received.");
    }
    
    private void lockDown(RunIdentifier runID)
    {
        fLockedForTesting = true;
        fRunID = runID;
        log(DistcompLevel.TWO, "locked down");
    }
    
    private void releaseLock()
    {
        fLockedForTesting = false;
        fRunID = fDefaultRunID;
        log(DistcompLevel.TWO, "lock released");
    }
    
    public synchronized void addTestToCleanupManager(CleanableTest testToBeCleanedUp, RunIdentifier runID) throws LockingException
    {
        validateRunID(runID);
        // Each registration counts as activity and restarts the three-minute window.
        fWatchdog.reset();
        log(DistcompLevel.FOUR, "adding cleanable test " + testToBeCleanedUp);
        fTestVector.addElement(testToBeCleanedUp);
    }
    
    /**
     * Cleans up all registered tests of the given category.
     */
    public synchronized void cleanupTests(TestCategory testCategory, RunIdentifier runID) throws CleanupFailureException, LockingException
    {
        validateRunID(runID);
        fWatchdog.reset();
        log(DistcompLevel.FOUR, "contains " + fTestVector.size() + " cleanable test(s).");
        
        Vector<CleanupFailureException> exceptions = new Vector<CleanupFailureException>();
        Iterator<CleanableTest> iter = fTestVector.iterator();
        while(iter.hasNext())
        {
            CleanableTest currentTest = iter.next();
            if(currentTest.getTestCategory().equals(testCategory))
            {
                try
                {
                    log(DistcompLevel.FOUR, "cleaning up " + currentTest);
                    // The test is removed before its cleanup runs, so a test whose cleanup throws
                    // is also dropped and a later call for the same category does not retry it.
                    iter.remove();
                    currentTest.cleanup();
                }
                // Keep executing
                catch(CleanupFailureException e)
                {
                    // Failures are collected so that every matching test still gets its cleanup
                    // attempt; they are reported together below as one exception.
                    exceptions.add(e);
                }
            }
        }
        if(!exceptions.isEmpty())
        {
            String exceptionMessage = "TestCleanupManager failed to clean up following tests: " + exceptions;
            log(DistcompLevel.ONE, exceptionMessage);
            throw new CleanupFailureException(exceptionMessage);
        }
        log(DistcompLevel.FOUR, "finished cleaning up.");
    }
    
    public void log(Level level, String message)
    {
        String labeledMessage = "TestCleanupManager: " + message;
        PackageInfo.LOGGER.log(level, labeledMessage);
    }
    
    // Releases the lockdown when no activity resets it before the timeout.
    private class Watchdog implements Runnable
    {
        private final long fTimeout;
        /**
         * Absolute deadline in wall-clock milliseconds. Example: a reset at time t with the 180000
         * ms default makes the watchdog release the lock at its first check after t + 180000.
         */
        private long fEndTime;
        private boolean fOnDuty = false;
        private Thread fThread = null;
        
        public Watchdog(long timeout)
        {
            fTimeout = timeout;
            fOnDuty = false;
            reset();
        }
        
        public void reset()
        {
            fEndTime = System.currentTimeMillis() + fTimeout;
        }
        
        public void wakeup()
        {
            fThread = new Thread(this);
            fOnDuty = true;
            fThread.start();
        }
        
        public void sleep() throws Exception
        {
            // Only clears the duty flag, so the thread exits after finishing its current
            // one-second sleep rather than at once.
            if(fThread.isAlive())
                fOnDuty = false;
            else
                throw new Exception("Watchdog is dead.");
        }
        
        public void run()
        {
            // The deadline restarts when the thread begins, so a new lockdown gets a full timeout
            // even if the last reset was long before.
            reset();
            while(fOnDuty)
            {
                synchronized(TestCleanupManager.this)
                {
                    // fOnDuty is checked again under the manager's lock because a release may have
                    // cleared it while this thread waited. Because the loop wakes every second,
                    // the timeout is acted on within about one second of the deadline.
                    if(fOnDuty && System.currentTimeMillis() > fEndTime)
                    {
                        log(DistcompLevel.TWO, "watchdog timeout occurred. Releasing the lockdown.");
                        releaseLock();
                        fOnDuty = false;
                    }
                }
                try
                {
                    Thread.sleep(1000);
                }
                catch(InterruptedException e){}
            }
        }
    }
}
