/*
 * Guards a single-holder resource with a token handshake under one reentrant lock. A caller first
 * waits in acquireCurrentHolderToken until no holder is set and no token is outstanding, then
 * passes the returned token to setCurrentHolder, and later calls releaseCurrentHolder with the
 * same holder. Holder, usage type, id and token flag are changed only under fLock, and release and
 * reset signal the predicate condition so blocked acquirers can retry. Holder changes report start
 * and completed events to an optional profiling listener, outside the lock. blockUntilWorkersIdle
 * reuses the token wait as an idle check without installing a holder.
 */
package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.shared.ResourceManager;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;
import com.mathworks.toolbox.parallel.util.concurrent.Predicate;
import com.mathworks.toolbox.parallel.util.concurrent.ReentrantLock;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;

/**
 * Default ResourceManager implementation. Designed for thread-safe operation.
 * Supports only one holder at a time.
 */
class ResourceManagerImpl implements ResourceManager {
    
    private static final String LOG_PREFIX = "ResourceManagerImpl:";
    
    /**
     * Non-null from setCurrentHolder until releaseCurrentHolder or reset; while it is non-null no
     * token can be acquired.
     */
    private Object fCurrentHolder = null;
    private UsageType fCurrentUsageType;
    /**
     * Set to -1 on release and when the two-argument setCurrentHolder is used.
     */
    private long fCurrentId;
    
    private final SessionProfilingListener fProfilingListener;
    
    ResourceManagerImpl( SessionProfilingListener profList ) {
        fProfilingListener = profList;
    }
    
    /** Token used to signify that prior to completion, we are allowed to become the current holder */
    private boolean fTokenAcquired = false;
    /**
     * The single token object handed out; setCurrentHolder asserts it receives this same object
     * back.
     */
    private final Object fToken = new Object();
    
    /** Lock for manipulating all of this class' state */
    private final ReentrantLock fLock = new ReentrantLock();
    
    /** Lock condition that's used to signal that prior to completion, we can acquire the token */
    private final Condition fTokenAvailable = fLock.newPredicateCondition(new Predicate() {
        public boolean test() {
            return isTokenAvailable();
        }
    });

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.pmode.shared.ResourceManager#getCurrentHolder()
     */
    public Object getCurrentHolder() {
        fLock.lock();
        try {
            return fCurrentHolder;
        } finally {
            fLock.unlock();
        }
    }
    
    public Object acquireCurrentHolderToken( long timeout ) throws InterruptedException {
        
        fLock.lock();
        try {
            
            // Although we have the lock, another call to this method might already
            // hold the token. Thats OK because the Condition below is not met is such
            // a case, so this will still block until the token is released.
            
            PackageInfo.LOGGER.log(DistcompLevel.FOUR, LOG_PREFIX + "Waiting to acquire token to become the current holder " +
                                   "(current is now: " + fCurrentHolder + ")");
            
            // The timeout is in milliseconds; a false result means the token never became
            // available in time, and the caller gets null.
            boolean acquired = fTokenAvailable.await(timeout, TimeUnit.MILLISECONDS);
            
            PackageInfo.LOGGER.log(DistcompLevel.FOUR, LOG_PREFIX + "Finished waiting to acquire token with result: " + acquired);
            
            if( acquired ) {
                // With the flag set, isTokenAvailable is false, so later callers keep waiting even
                // though no holder is installed yet.
                fTokenAcquired = true;
                return fToken;
            } else {
                return null;
            }
        } finally {
            fLock.unlock();
        }
    }

    public boolean blockUntilWorkersIdle(long timeout) throws InterruptedException {
        // This implementation just blocks until it can acquire "the token," then releases it
        // before returning.
        fLock.lock();
        try {
            // The lock is reentrant, so the nested lock() inside acquireCurrentHolderToken
            // succeeds on this thread.
            Object token = acquireCurrentHolderToken(timeout);
            boolean result = (token != null);
            if (token != null) {
                assert(fTokenAcquired) : "Expected token to have been acquired";
                // Clearing the flag at once gives the token back without setting a holder, so the
                // call only tests whether the resource became free within the timeout.
                fTokenAcquired = false;
            }
            return result;
        } finally {
            fLock.unlock();
        }
    }
    
    private void notifyProfilingEvent( UsageType type, long id, boolean isStart ) {
        if( fProfilingListener != null ) {
            SessionProfilingListener.LanguageConstructEventType eventType = null;

            // Any type with no case here, such as UNKNOWN from the two-argument setCurrentHolder,
            // leaves eventType null, and no event is sent.
            switch( type ) {
              case PARFEVAL:
                eventType = isStart ? SessionProfilingListener.LanguageConstructEventType.PARFEVAL_GROUP_STARTED :
                    SessionProfilingListener.LanguageConstructEventType.PARFEVAL_GROUP_COMPLETED;  
                break;
              case SPMD:
                eventType = isStart ? SessionProfilingListener.LanguageConstructEventType.SPMD_STARTED : 
                    SessionProfilingListener.LanguageConstructEventType.SPMD_COMPLETED;
                break;
              case COMPOSITE:
                eventType = isStart ? SessionProfilingListener.LanguageConstructEventType.COMPOSITE_STARTED :
                    SessionProfilingListener.LanguageConstructEventType.COMPOSITE_COMPLETED;
                break;
              case PARFOR:
                eventType = isStart ? SessionProfilingListener.LanguageConstructEventType.PARFOR_STARTED : 
                    SessionProfilingListener.LanguageConstructEventType.PARFOR_COMPLETED;
                break;
            }
            
            if( eventType != null ) {
                fProfilingListener.languageConstructEvent( eventType, id );
            }
        }
    }
    
    public void setCurrentHolder(Object holder, Object token) {
        // UNKNOWN and -1 mark a holder with no profiling identity; notifyProfilingEvent sends
        // nothing for it.
        setCurrentHolder(holder, token, UsageType.UNKNOWN, -1);
    }
    
    public void setCurrentHolder(Object holder, Object token, UsageType usageType, long id) {
        fLock.lock();
        try {
            assert fToken.equals(token) : "Token passed in is not equal to the current token object";
            assert fTokenAcquired : "Token is not currently acquired";

            PackageInfo.LOGGER.log(DistcompLevel.FOUR, LOG_PREFIX + "Current holder set to " + holder);
            fCurrentHolder = holder;
            fCurrentUsageType = usageType;
            fCurrentId = id;
            // Clearing the flag passes token ownership to the holder; the token stays unavailable
            // because fCurrentHolder is now non-null.
            fTokenAcquired = false;
        } finally {
            fLock.unlock();
        }
        
        // The listener is called after unlocking, so its callback does not run while fLock is
        // held.
        notifyProfilingEvent( usageType, id, true );
    }

    public void releaseCurrentHolder(Object oldHolder) {
        PackageInfo.LOGGER.log(DistcompLevel.FOUR, LOG_PREFIX + "About to release holder: "+ oldHolder);

        UsageType oldUsageType;
        long oldId;

        fLock.lock();
        try {
            assert (fCurrentHolder != null) && fCurrentHolder.equals(oldHolder) && !fTokenAcquired :
                    "ReleaseCurrentHolder called by another object : " + oldHolder;

            fCurrentHolder = null;

            // Type and id are copied out under the lock so the completed event sent after
            // unlocking describes the holder just released; for example, PARFOR with id 7 yields
            // PARFOR_COMPLETED for 7.
            oldUsageType = fCurrentUsageType;
            fCurrentUsageType = null;
            
            oldId = fCurrentId;
            fCurrentId = -1;
            
            PackageInfo.LOGGER.log(DistcompLevel.FOUR, LOG_PREFIX + "Releasing the current holder token");
            // Wakes waiters in acquireCurrentHolderToken so they can recheck isTokenAvailable now
            // that the holder is cleared.
            fTokenAvailable.signalAll();
        } finally {
            fLock.unlock();
        }

        notifyProfilingEvent( oldUsageType, oldId, false );
    }

    private boolean isTokenAvailable() {
        // Example: a null holder with the flag false gives true; a pending acquirer (flag true) or
        // an installed holder gives false.
        return (fCurrentHolder == null) && !fTokenAcquired;
    }

    public void reset() {
        fLock.lock();
        try {
            PackageInfo.LOGGER.log(DistcompLevel.FOUR, "RESET called");
            // Clears holder and token flag whatever their current state and wakes waiters; unlike
            // releaseCurrentHolder, it sends no profiling completed event.
            fCurrentHolder = null;
            fTokenAcquired = false;
            fTokenAvailable.signalAll();
        } finally {
            fLock.unlock();
        }
    }
}
