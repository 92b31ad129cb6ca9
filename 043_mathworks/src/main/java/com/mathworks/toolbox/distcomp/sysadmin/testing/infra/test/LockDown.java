/*
 * Locks the node for testing under the current run ID, then registers itself with the cleanup
 * manager so that its cleanup method can release that lock later. If either call throws, run calls
 * cleanup at once and reports the original exception. The finally block passes the result to
 * setResult whichever way run ends.
 */
package com.mathworks.toolbox.distcomp.sysadmin.testing.infra.test;

import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.util.CleanupFailureException;
import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.util.LockingException;

/**
 * Locks the node down for testing and registers itself with the cleanup
 * manager so that the lock is released afterwards.
 */

class LockDown extends RunnableTest implements CleanableTest
{
    public LockDown()
    {
    }

    /**
     * @return a LockDownResult object.
     */
    protected LockDownResult createResult()
    {
        return new LockDownResult();
    }
    
    protected void run()
    {
        LockDownResult result = this.createResult();
        try
        {
            this.getCommandSet().lockDownForTesting(this.getRunID());
            this.getCommandSet().addTestToCleanupManager(this, this.getRunID());
            
            result.setSuccess();
        }
        catch(Exception e)
        {
            // Releasing right away keeps a failed run from leaving the node locked; any failure of
            // that release is dropped, so the first exception is the one reported.
            try
            {
                this.cleanup();
            }
            catch (CleanupFailureException e1)
            {
                // the original failure is reported instead
            }
            
            result.setFailure(e);
            return;
        }
        finally
        {
            this.setResult(result);
        }
    }
   

    public void cleanup() throws CleanupFailureException
    {
        try
        {
            // Only a LockingException is converted; the new message names this test and the cause.
            this.getCommandSet().releaseLockDownForTesting(this.getRunID());
        }
        catch (LockingException e)
        {
            String s = "Failed to clean up " + this + " because " + e.getMessage();
            throw new CleanupFailureException(s, e);
        }
    }
}
