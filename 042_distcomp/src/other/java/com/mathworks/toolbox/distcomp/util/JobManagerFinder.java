package com.mathworks.toolbox.distcomp.util;

import com.mathworks.toolbox.distcomp.distcompobjects.DistcompException;
import com.mathworks.toolbox.distcomp.jobmanager.JobManagerLocal;
import com.mathworks.toolbox.distcomp.jobmanager.TestedJobManager;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.service.ServiceAccessor;

public final class JobManagerFinder {
    private static final int MAX_FIND_ATTEMPTS = 20;
    private static final long PAUSE_BETWEEN_ATTEMPTS = 250;

    private final String fJobManagerName;
    private final String fJobManagerLookupURL;

    static {
        if (System.getSecurityManager() == null) {
            System.setSecurityManager(new AllowAllSecurityManager());
        }
    }

    public JobManagerFinder(final String jobManagerName, final String jobManagerLookupURL) {
        fJobManagerName = jobManagerName;
        fJobManagerLookupURL = jobManagerLookupURL;
    }

    /** Finds a job manager matching this object's job manager name and lookup url.
     *
     * @param numAttempts maximum number of attempts to make
     * @param pauseBetweenAttempts time period to wait between unsuccessful attempts (ms)
     * @return a job manager proxy
     * @throws JobManagerFindException if a job manager is not found
     */
    public JobManagerLocal findJobManager(int numAttempts, long pauseBetweenAttempts)
            throws JobManagerFindException {
        while (numAttempts > 0) {
            TestedJobManager[] jobManagers = null;
            try {
                jobManagers = ServiceAccessor.getJobManagers(fJobManagerLookupURL, fJobManagerName);
            } catch (DistcompException e) {
                throw new JobManagerFindException("Unable to get job manager proxies", e);
            } catch (MJSException e) {
                throw new JobManagerFindException("Unable to get job manager proxies", e);
            }
            for (TestedJobManager jobManager : jobManagers) {
                if (jobManager.isOneWayCommunicationOk()) {
                    return jobManager;
                }
            }

            try {
                Thread.sleep(pauseBetweenAttempts);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new JobManagerFindException("Interrupted while searching for job manager", e);
            }
            --numAttempts;
        }

        throw new JobManagerFindException(String.format(
                "Could not find the jobmanager %s on host %s",
                fJobManagerName, fJobManagerLookupURL));
    }

    /** Finds a job manager matching this object's job manager name and lookup url. Uses default
     * values for the number of attempts and length of time between attempts.
     *
     * @return a job manager proxy
     * @throws JobManagerFindException if a job manager is not found
     */
    public JobManagerLocal findJobManager() throws JobManagerFindException {
        return findJobManager(MAX_FIND_ATTEMPTS, PAUSE_BETWEEN_ATTEMPTS);
    }

    public static class JobManagerFindException extends Exception {
        JobManagerFindException(String message) {
            super(message);
        }

        JobManagerFindException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
