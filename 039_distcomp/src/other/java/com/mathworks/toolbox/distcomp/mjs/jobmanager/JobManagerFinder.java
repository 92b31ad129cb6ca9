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
 * Helper class to find and do a basic test of the connection to a JobManager.
 */
public final class JobManagerFinder {
    static {
        // If no security manager is set, install one that allows everything.
        if ( System.getSecurityManager() == null ) {
            System.setSecurityManager( new AllowAllSecurityManager() );
        }
    }
    
    /**
     * The default worst case is 20 attempts times 250 ms, about 5 seconds of pausing plus the
     * lookup time.
     */
    private static final int MAX_FIND_ATTEMPTS = 20;
    private static final long PAUSE_BETWEEN_ATTEMPTS = 250;

    private final String fJobManagerName;
    private final String fJobManagerLookupURL;
    

    public JobManagerFinder(final String jobManagerName, final String jobManagerLookupURL) {
        fJobManagerName = jobManagerName;
        fJobManagerLookupURL = jobManagerLookupURL;
    }
    
    
    /**
     * Return a proxy to the JobManager.
     */
    public JobManagerLocal findJobManager(int maxAttempts, long pauseBetweenAttemptsMS) throws JobManagerFindException {
        
        // If maxAttempts is zero or negative, no lookup happens and the method throws
        // CouldNotFindJobManager at once.
        for( int i = maxAttempts; i > 0; i-- ) {
            TestedJobManager[] jobManagerProxies;
            try {
                // A lookup failure is not retried. Only a lookup that succeeds without a reachable
                // proxy leads to another attempt.
                jobManagerProxies = ServiceAccessor.getJobManagers(fJobManagerLookupURL, fJobManagerName);
            } catch (DistcompException e) {
                throw new JobManagerFindException( new mjs.CouldNotGetJMProxies(), e );
            } catch ( MJSException e) {
                throw new JobManagerFindException( new mjs.CouldNotGetJMProxies(), e );
            }
            
            for( TestedJobManager jobManagerProxy : jobManagerProxies ) {
                // The first proxy that passes the one-way test wins, and any later ones are
                // ignored.
                if( jobManagerProxy.isOneWayCommunicationOk() ) {
                    return jobManagerProxy; 
                }
            }
            
            try {
                // The pause also follows the final attempt. An interrupt stops the retries and
                // stays set for the caller.
                Thread.sleep( pauseBetweenAttemptsMS );
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        
        // This is reached after every attempt returned no proxy that passed the one-way test, or
        // after an interrupt.
        throw new JobManagerFindException( new mjs.CouldNotFindJobManager( fJobManagerName, fJobManagerLookupURL ) );
    }

    public JobManagerLocal findJobManager() throws JobManagerFindException {
        return findJobManager( MAX_FIND_ATTEMPTS, PAUSE_BETWEEN_ATTEMPTS );
    }


    public static class JobManagerFindException extends Exception implements I18nMatlabIdentifiedException {

        private final I18nMessageCreator fErrorMessageCreator;
        private final BaseMsgID fMessageID;

        /**
         * No cause is given, so getCause() returns null and the text comes only from the message
         * ID.
         */
        JobManagerFindException( BaseMsgID messageID ) {
            fErrorMessageCreator = new XMLMessageCreator();
            fMessageID = messageID;
        }


        // Chain up an exception message under the one we are creating.
        JobManagerFindException( BaseMsgID messageID, Throwable throwable ) {
            super( throwable );
            fErrorMessageCreator = new XMLMessageCreator();
            fMessageID = messageID;
        }
        
        
        @Override
        public String getMessage() {
             return fErrorMessageCreator.createMessage( fMessageID );
        }

        @Override
        public String getLocalizedMessage() {
            return fErrorMessageCreator.createLocalizedMessage( fMessageID );
        }


        @Override
        public String getMessageID() {
            // Formats the ID as "catalogId:messageId".
            return fMessageID.getCatalogId() + ':' + fMessageID.getMessageId();
        }
    }
}
