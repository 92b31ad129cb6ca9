package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;

import java.io.IOException;
import java.nio.channels.SocketChannel;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Creates the appropriate Session object depending on the nature of the Session.
 * This factory implements the singleton pattern, by only allowing one Session object at a time.
 */
public class SessionFactory {
    /**
     * Global switch to decide whether to allow a new session to start.
     * 
     * <p>
     * Changing this to false will effectively prevent anyone from creating a new Session in the future.
     */
    public static final AtomicBoolean sAllowedToStart = new AtomicBoolean(true);
    
    /** The only Session object the factory is allowed to create. */
    private static Session sCurrentSession = null;
    
    /** 
     * All SocketChannel objects associated with the current session object.
     */
    private static SocketChannel[] sSocketChannels = null;
    
    /** 
     * Lock object guarding the current Session object and its SocketChannels.
     */
    private static final Object sLockObject = new Object();
    
    /**
     * Gets the current Session object.
     * 
     * @return A session object, or null if there is no current session.
     */
    public static Session getCurrentSession() {
        // Reads go through the same lock as the create and destroy methods, so a caller never sees
        // a session that is only half created or destroyed.
        synchronized ( sLockObject ) {
            return sCurrentSession;
        }
    }    
    
    /**
     * Ends the current session messaging all attached labs.
     * @return True if the session was shutdown normally.
     */
    public static boolean destroyClientSession() {
        // Stays false when there is no current session, so a destroy call with nothing running
        // reports an abnormal shutdown.
        boolean wasNormalShutdown = false;
        
        synchronized ( sLockObject ) {
            // Send the shutdown command.
            if ( sCurrentSession != null ) {
                PackageInfo.LOGGER.log( DistcompLevel.THREE, "Destroying the current client session object." );
                wasNormalShutdown = sCurrentSession.normalShutdown();
                // Cleared even when normalShutdown returned false, so a new session can be created
                // afterwards.
                sCurrentSession = null;
            }
            // Runs even when no session exists, so channels recorded by a create call whose
            // Session.create threw are still closed.
            closeSocketChannels();
        }
        
        // Return whether an error occurred during the shutdown process.
        return wasNormalShutdown;
    }
    
    /**
     * Unlike destroyClientSession, no shutdown is sent; the session reference is dropped and its
     * channels closed.
     */
    public static void destroyLabSession() {
        synchronized ( sLockObject ) {
            if ( sCurrentSession != null ) {
                PackageInfo.LOGGER.log( DistcompLevel.THREE, "Destroying the current lab session object." );
                sCurrentSession = null;
            }
            closeSocketChannels();
        }
    }
    
    /**
     * 
     * @param aSocketChannel A non-null SocketChannel to lab.
     * @throws IOException 
     */
    public static void createClientSession( SocketChannel aSocketChannel ) throws IOException {
        // Check the validity of the labs array
        assert aSocketChannel != null : "SocketChanel to labs should not be null.";
        
        synchronized ( sLockObject ) {
            // The single channel is wrapped so it takes the array path; the nested synchronized
            // block is fine because Java monitors are reentrant.
            final SocketChannel[] labs = new SocketChannel[ ] { aSocketChannel };
            createClientSession( labs );
        }
    }
    
    /**
     * 
     * @param labs An array of SocketChannel to labs
     * @throws IOException 
     */
    public static void createClientSession( SocketChannel[] labs ) throws IOException {
        // Check the validity of the parameters
        assert labs != null : "Array of SocketChannel to labs should not be null.";
        // An empty array would start a session with no labs; this is checked only when assertions
        // are enabled.
        assert labs.length > 0 : "Array of SocketChannel to labs should not empty.";
        for (int i = 0; i < labs.length; ++i) {
            assert labs[i] != null : "Received a null SocketChannel to lab " + i + ".";
        }
        
        synchronized ( sLockObject ) {
            // Callers must destroy the previous session first; this is checked only when
            // assertions are enabled.
            assert sCurrentSession == null : "Creating a new session while old session still exists.";
            
            // Channels are recorded before Session.create, so if it throws, the next destroy call
            // still closes them while sCurrentSession stays null.
            sSocketChannels = labs;
            sCurrentSession = Session.create( labs );
        }
    }

    /**
     * 
     * @param aSocketChannel The SocketChannel to the client.
     * @param labIndex The index of this lab.
     * @throws IOException 
     */
    public static void createLabSession( SocketChannel aSocketChannel, int labIndex ) throws IOException {
        // Check the validity of the parameters
        assert aSocketChannel != null : "SocketChannel to client should not be null.";
        // Lab indices start at 1.
        assert labIndex > 0 : "Labindex should be > 0.";
        
        synchronized ( sLockObject ) {
            // Same rule as for client sessions: the previous session must be destroyed first.
            assert sCurrentSession == null : "Creating a new session while old session still exists.";
            
            sSocketChannels = new SocketChannel[] { aSocketChannel };
            sCurrentSession = Session.create( aSocketChannel, labIndex );
        }
    }
    
    /**
     * Loops over all SocketChannels and closes them, ignoring any errors.
     */
    private static void closeSocketChannels( ) {
        if ( sSocketChannels != null ) {
            for (int i = 0; i < sSocketChannels.length; ++ i) {
                try {
                    // An IOException from one channel does not stop the remaining channels from
                    // being closed.
                    sSocketChannels[i].close();
                }
                catch (IOException e) {
                    // ignore
                }
            }
        }
        
        // Reset so a repeated destroy call does not close the same channels again.
        sSocketChannels = null;
    }
}
