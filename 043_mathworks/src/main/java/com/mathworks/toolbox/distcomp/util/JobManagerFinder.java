package com.mathworks.toolbox.distcomp.util;

import com.mathworks.toolbox.distcomp.distcompobjects.DistcompException;
import com.mathworks.toolbox.distcomp.jobmanager.JobManagerProxy;

import java.rmi.RemoteException;

/**
 * JobManagerFinder looks for a remote job manager and returns the proxy when found.
 */
public final class JobManagerFinder
{
    /**
     * Default search is 20 attempts 250 ms apart, about 5 seconds of pauses in all.
     */
    private static final int  MAX_FIND_ATTEMPTS     = 20;
    private static final long PAUSE_BETWEEN_ATTEMPTS = 250L;

    private final String fJobManagerName;
    private final String fJobManagerHost;

    /**
     * Runs once when the class loads and, if no security manager is set, installs one for the whole
     * JVM, not just for this finder.
     */
    static
    {
        // Install a security manager that allows everything
        if (System.getSecurityManager() == null)
        {
            System.setSecurityManager(new AllowAllSecurityManager());
        }
    }
    
    /**
     * @param jobManagerName the name of the remote job manager
     * @param jobManagerHost the hostname or IP address of the computer on which to look
     *                       for the job manager
     */
    public JobManagerFinder(String jobManagerName, String jobManagerHost)
    {
        fJobManagerName = jobManagerName;
        fJobManagerHost = jobManagerHost;
    }

    /**
     * Finds the job manager.  This searches for the job manager for the specified
     * number of times, with a pause between searches.
     * 
     * @param maxAttempts the maximum number of search attempts before throwing an
     *                    exception
     * @param pauseBetweenMillis the number of milliseconds to pause between search
     *                           attempts
     */
    public JobManagerProxy findJobManager(int maxAttempts, long pauseBetweenMillis)
            throws JobManagerFindException
    {
        JiniAccessor accessor;
        int tryNumber;
        try
        {
            // If the accessor cannot be created, the search ends before any attempt is made.
            accessor = new UnicastAccessor(fJobManagerHost);
            tryNumber = maxAttempts;
        }
        catch(DistcompException e)
        {
            throw new JobManagerFindException("Unable to get accessor", e);
        }
        // If maxAttempts is zero or less, the loop is skipped and not-found is thrown at once.
        while(tryNumber > 0)
        {
            Object[] jobManagers = accessor.getJobManagers(fJobManagerName);
            // Returns the first job manager that passes the two-way test; any that fail with
            // RemoteException are skipped for this attempt.
            for(Object o : jobManagers )
            {
                try
                {
                    JobManagerProxy jmProxy = (JobManagerProxy)o;
                    jmProxy.testTwoWayBasicCommunication();
                    return jmProxy;
                }
                catch(RemoteException e)
                {
                    // Go to the next job manager
                    continue;
                }
            }

            //Wait a bit and try again
            try
            {
                // A pause follows every failed attempt, including the last, so a full miss takes
                // at least maxAttempts * pauseBetweenMillis. An interrupt ends the search.
                Thread.sleep(pauseBetweenMillis);
            }
            catch(InterruptedException e)
            {
                Thread.currentThread().interrupt();
                throw new JobManagerFindException("Interrupted while searching for job manager", e);
            }

            tryNumber--;
        }

        // We reached this point without returning - that means the job manager wasn't found
        throw new JobManagerFindException(String.format("Could not find the jobmanager %s on host %s", fJobManagerName, fJobManagerHost));
    }

    /**
     * Finds the job manager.  This uses a default number of attempts and pause between
     * each attempt.
     */
    public JobManagerProxy findJobManager() throws JobManagerFindException
    {
        return findJobManager(MAX_FIND_ATTEMPTS, PAUSE_BETWEEN_ATTEMPTS);
    }

    /**
     * An exception thrown whenever the job manager cannot be found.
     */
    public static class JobManagerFindException extends Exception
    {
        JobManagerFindException(String msg)
        {
            super(msg);
        }

        JobManagerFindException(String msg, Throwable cause)
        {
            super(msg, cause);
        }
    }

}
