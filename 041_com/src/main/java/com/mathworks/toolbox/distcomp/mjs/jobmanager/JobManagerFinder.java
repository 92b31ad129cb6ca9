package com.mathworks.toolbox.distcomp.mjs.jobmanager;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.mjs.DistcompException;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.service.ServiceAccessor;
import com.mathworks.toolbox.distcomp.util.AllowAllSecurityManager;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedException;
import com.mathworks.toolbox.parallel.util.i18n.I18nMessageCreator;
import com.mathworks.toolbox.parallel.util.i18n.XMLMessageCreator;

/**
 * Tool for getting a JobManager out of a lookup service.
 */
public final class JobManagerFinder {

    /**
     * With the defaults, a job manager that never appears costs 20 pauses of 250 ms, so about 5
     * seconds of sleeping plus the time of 20 lookups.
     */
    private static final long PAUSE_BETWEEN_ATTEMPTS = 250L;
    private static final int MAX_FIND_ATTEMPTS = 20;

    private final String fJobManagerName;
    private final String fJobManagerLookupURL;

    static {
        // If no security manager is set, install one that grants every permission.
        if (System.getSecurityManager() == null) {
            System.setSecurityManager(new AllowAllSecurityManager());
        }
    }

    /**
     * @param jobManagerName job manager name to pick
     * @param jobManagerLookupURL lookup URL to retrieve job manager from
     */
    public JobManagerFinder(String jobManagerName, String jobManagerLookupURL) {
        fJobManagerName = jobManagerName;
        fJobManagerLookupURL = jobManagerLookupURL;
    }

    /**
     * Looks the job manager up at most maxAttempts times and returns the first one whose one-way
     * communication test passed. A maxAttempts of zero or less does no lookup and throws not-found
     * at once. A lookup error is thrown straight away and is never retried.
     */
    public JobManagerLocal findJobManager(int maxAttempts, long pauseMillis) throws JobManagerFindException {
        int numAttemptsLeft = maxAttempts;
        while (numAttemptsLeft > 0) {
            TestedJobManager[] jobManagers;
            try {
                jobManagers = ServiceAccessor.getJobManagers(fJobManagerLookupURL, fJobManagerName);
            }
            catch (DistcompException | MJSException distcompException) {
                // The exception we got probably isn't very useful to the customer; deliver a more
                // appropriate error as the primary exception and make the thrown exception the cause.
                throw new JobManagerFindException(
                        new mjs.CouldNotGetJMProxies(), distcompException);
            }
            // Only the first failing job manager's error message is kept; messages from later
            // failures are dropped.
            JobManagerFindException communicationFailure = null;
            for (TestedJobManager returnedJobManager : jobManagers) {
                if (returnedJobManager.isOneWayCommunicationOk()) {
                    // A passing job manager wins even if an earlier one failed, because the
                    // failure is only thrown after the whole array has been checked.
                    return returnedJobManager;
                }
                else if (communicationFailure == null) {
                    communicationFailure = new JobManagerFindException(
                            new mjs.CouldNotGetJMProxiesWithMessage(returnedJobManager.getErrorMessage()));
                }
            }
            // If the job manager exists, but its communication tests failed, then throw immediately
            // rather than waiting for the retry period.  In common cases (e.g. SSL failure)
            // the problem won't get better by waiting.
            if (communicationFailure != null) {
                throw communicationFailure;
            }
            // Only reached when the lookup returned no job managers. The pause also runs after the
            // last attempt, before not-found is thrown.
            try {
                Thread.sleep(pauseMillis);
            }
            catch (InterruptedException ie) {
                // Restore the interrupt flag so callers can still see it. The loop then ends and
                // the caller gets the not-found error rather than an interruption.
                Thread.currentThread().interrupt();
                break;
            }
            numAttemptsLeft--;
        }
        throw new JobManagerFindException(
                new mjs.CouldNotFindJobManager(fJobManagerName, fJobManagerLookupURL));
    }

    public JobManagerLocal findJobManager() throws JobManagerFindException {
        return findJobManager(MAX_FIND_ATTEMPTS, PAUSE_BETWEEN_ATTEMPTS);
    }

    /**
     * Exception thrown by a JobManagerFinder when a JobManager cannot be found for any reason.
     */
    public static class JobManagerFindException extends Exception implements I18nMatlabIdentifiedException {

        private static final long serialVersionUID = 1827526890999788466L;
        /**
         * The message text is built from the message ID each time it is asked for, not when the
         * exception is created.
         */
        private final I18nMessageCreator fErrorMessageCreator = new XMLMessageCreator();
        private final BaseMsgID fMessageID;

        JobManagerFindException(BaseMsgID messageID) {
            fMessageID = messageID;
        }

        JobManagerFindException(BaseMsgID messageID, Throwable cause) {
            super(cause);
            fMessageID = messageID;
        }

        @Override
        public String getMessage() {
            return fErrorMessageCreator.createMessage(fMessageID);
        }

        @Override
        public String getLocalizedMessage() {
            return fErrorMessageCreator.createLocalizedMessage(fMessageID);
        }

        @Override
        public String getMessageID() {
            return fErrorMessageCreator.createMessageID(fMessageID);
        }
    }
}
