/*
 * Tracks one session per process in static fields, tied to the MatlabMCR that created it, so
 * lookups return it only when called on the MATLAB main thread of that same MCR. The create
 * methods check under sLockObject that the current MCR has no session, then record the MCR and the
 * connections and build the session with Session.create. The destroy methods forget the session,
 * and the client variant also shuts it down normally. Both destroy methods then close whatever
 * connections were stored. Every read or write of the static state happens while holding
 * sLockObject.
 */
package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.jmi.MatlabMCR;
import com.mathworks.jmi.MatlabMCRFactory;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.pmode.shared.Connection;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Create and terminate client, manager or worker-side sessions.  This factory class ensures
 * only one such session is alive at any one time, across either client,
 * manager or worker side code usage.
 */
public class SessionFactory {
    public static final AtomicBoolean sAllowedToStart = new AtomicBoolean(true);
    
    /**
     * The create methods set these three fields together; the destroy methods and closeConnections
     * clear them, always under sLockObject.
     */
    private static Session sCurrentSession = null;
    private static MatlabMCR sCurrentSessionsMCR = null;
    private static Connection[] sConnections = null;
    private static final Object sLockObject = new Object();

    public static boolean addSessionCreationListener(final SessionCreationListener aListener) {
        return Session.addSessionCreatedListener(aListener);
    }

    public static boolean removeSessionCreationListener(final SessionCreationListener aListener) {
        return Session.removeSessionCreatedListener(aListener);
    }

    public static Session getCurrentSession() {
        return getCurrentSessionForCurrentMCR();
    }

    /**
     * Returns null both when no session exists and when the stored session belongs to another MCR.
     * If sCurrentSessionsMCR is null, equals(null) is false, so the result is null.
     */
    private static Session getCurrentSessionForCurrentMCR() {
        // The thread check runs before the lock is taken, so calls off the main thread throw
        // without blocking on sLockObject.
        final MatlabMCR currentMCR = getCurrentMCR();
        // The lock is reentrant, so callers that already hold sLockObject can still call this.
        synchronized (sLockObject) {
            if (currentMCR.equals(sCurrentSessionsMCR)) {
                return sCurrentSession;
            } else {
                return null;
            }
        }
    }
    
    /**
     * Returns the MatlabMCR object for the current MATLAB, throwing
     * IllegalThreadStateException if not currently executing on the main thread.
     */
    private static MatlabMCR getCurrentMCR() {
        if (NativeMatlab.nativeIsMatlabThread()) {
            return MatlabMCRFactory.getForCurrentMCR();
        } else {
            throw new IllegalThreadStateException("Current matlabpool " +
                    "session can only be accessed from the MATLAB main thread.");
        }
    }

    /** 
     * Tear-down the current session and close its connections.
     * Returns the result of the session's normal shutdown, or 'false' if there was no session.
     */
    public static boolean destroyClientSession() {
        // The connections are closed even when this MCR has no session, so any stored connections
        // are released.
        synchronized (sLockObject) {
            boolean result = false;
            
            final Session currentSession = getCurrentSessionForCurrentMCR();
            if (currentSession != null) {
                PackageInfo.LOGGER.log(DistcompLevel.THREE, "Destroying the current client session object.");
                // normalShutdown runs before the fields are cleared, and its result is returned to
                // the caller.
                result = currentSession.normalShutdown();
                sCurrentSessionsMCR = null;
                sCurrentSession = null;
            }
            closeConnections();
            return result;
        }
    }
    
    /**
     * Tear down the current session.
     */
    public static void destroyLabSession() {
        synchronized (sLockObject) {
            // Unlike destroyClientSession, this only drops the references and does not call
            // normalShutdown on the session.
            if (getCurrentSessionForCurrentMCR() != null) {
                PackageInfo.LOGGER.log(DistcompLevel.THREE, "Destroying the current lab session object.");
                sCurrentSessionsMCR = null;
                sCurrentSession = null;
            }
            closeConnections();
        }
    }

    /**
     * Create a new {@link Session}.
     */
    public static void createClientSession(final Connection aLabConnection, 
            final Instance aLabInstanceTable) {
        assert aLabConnection != null : "Connection to labs should not be null.";
        synchronized (sLockObject) {
            // The single connection is wrapped in a one-element array. The array overload takes
            // the same lock again, which is allowed because monitors are reentrant.
            createClientSession(new Connection[] { aLabConnection }, aLabInstanceTable);
        }
    }

    /**
     * Create a new {@link Session}.
     */
    public static void createClientSession(final Connection[] aLabConnections, 
            final Instance aLabInstanceTable) {
        // These checks run only when assertions are enabled; otherwise a null or empty array
        // reaches Session.create unchecked.
        assert aLabConnections != null : "Array of Connection to labs should not be null.";
        assert aLabConnections.length > 0 : "Array of Connection to labs should not empty.";
        for (int i = 0; i < aLabConnections.length; i++) {
            assert aLabConnections[i] != null : 
                "Received a null Connection to lab " + i + ".";
        }
        
        synchronized (sLockObject) {
            // The check comes before any field is written, so a refused call leaves the existing
            // session and its connections untouched.
            if (getCurrentSessionForCurrentMCR() != null) {
                throw new IllegalStateException("Only one matlabpool may be open at a time.");
            }
            sCurrentSessionsMCR = getCurrentMCR();
            sConnections = aLabConnections;
            sCurrentSession = Session.create(aLabConnections, aLabInstanceTable);
        }
    }
    
    /**
     * Create new lab session 
     */
    public static void createLabSession(final Connection aClientConnection, 
            final int aLabIndex, final Instance aLabInstanceTable) {
        assert aClientConnection != null : "Connection to client should not be null.";
        // Lab indices start at 1.
        assert aLabIndex > 0 : "Labindex should be > 0.";
        
        synchronized (sLockObject) {
            if (getCurrentSessionForCurrentMCR() != null) {
                throw new IllegalStateException("Only one matlabpool may be open at a time.");
            }
            sCurrentSessionsMCR = getCurrentMCR();
            // Only the client connection is stored, so closeConnections closes just that one for a
            // lab session.
            sConnections = new Connection[] { aClientConnection };
            sCurrentSession = Session.create(aClientConnection, aLabIndex, aLabInstanceTable);
        }
    }
    
    /**
     * Callers hold sLockObject. Setting the field to null makes a second call do nothing.
     */
    private static void closeConnections() {
        if (sConnections != null) {
            for (final Connection c : sConnections) {
                try {
                    // An IOException from one connection is ignored so that the remaining
                    // connections still get closed.
                    c.close();
                } catch (IOException e) {
                    // do nothing, just moving on
                }
            }
        }
        sConnections = null;
    }
    
}
