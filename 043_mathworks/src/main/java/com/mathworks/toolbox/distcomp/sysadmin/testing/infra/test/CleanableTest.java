package com.mathworks.toolbox.distcomp.sysadmin.testing.infra.test;

import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.util.CleanupFailureException;
import com.mathworks.toolbox.distcomp.sysadmin.testing.shared.TestCategory;

/**
 * Means that cleanup can be tried if a Test is no longer running.
 */
public interface CleanableTest
{
    /**
     * Will try to cleanup the Test if the test is no longer running.  If the
     * cleanup action was successful, the method will complete quietly.
     * If the cleanup was not successful, or the test is still running,
     * the method will throw an Exception
     */
    public void cleanup() throws CleanupFailureException;
    /**
     * Lets a holder of only a CleanableTest report which category it belongs to.
     */
    public TestCategory getTestCategory();
    /**
     * LockDown puts this text into its cleanup failure message.
     */
    public String toString();
}
