package com.mathworks.toolbox.distcomp.remote.spi.plugin;

import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.mathworks.toolbox.distcomp.remote.ProtocolDispatchException;
import com.mathworks.toolbox.distcomp.remote.spi.LeasableConnection;

/**
 * Implementation of LeasableConnection that wraps a JSch session. Responsible
 * for connecting and disconnecting a specific session to a particular machine. 
 */
final class JSchLeasableSession implements LeasableConnection {
   
    private final Session fJSchSession;
    
    /**
     * Constructor that takes a JSch session
     * @param theSession
     */
    JSchLeasableSession(final Session theSession) {
        fJSchSession = theSession;
    }
    
    /**
     * Getter method that allows access to the JSch session
     * @return
     */
    Session getSession() {
        return fJSchSession;
    }
    
    /**
     * Implementation of interface method. Causes this object to attempt to
     * connect to the machine. If the connection is successfully established, a
     * subsequent call to isConnected will return true, until disconnect is
     * called.
     * 
     * @throws ProtocolDispatchException
     *             if the connection cannot be established, with the reason
     *             attached
     */
    @Override
    public void connect() throws ProtocolDispatchException {
        try {
            fJSchSession.connect();
        } catch (JSchException aJSchException) {
            // The JSchException is wrapped so callers only see a ProtocolDispatchException; its
            // localized message becomes the message argument.
            throw new CouldNotCreateLeasableJSchException(aJSchException);
        }
    }
    
    /**
     * Implementation of interface method. Allows the state of the session to be
     * checked.
     * 
     * @return true if this session is connected
     */
    @Override
    public boolean isConnected() {
        return fJSchSession.isConnected();
    }
    
    /**
     * Implementation of method in interface. Causes disconnection. A subsequent
     * call to isConnected will return false.
     */
    @Override
    public void disconnect() {
        fJSchSession.disconnect();
    }
    
    /**
     * Thrown if there is a problem creating a session.
     */
    private static final class CouldNotCreateLeasableJSchException extends ProtocolDispatchException {
                   
        /**
         * Constructor that takes an already created JSch exception
         * @param aCause
         */
        CouldNotCreateLeasableJSchException(final JSchException aCause) {
            super(SpiRemoteErrorCode.CouldNotCreateLeasableJSch, aCause);
        }
        
        @Override
        protected Object[] getMessageArguments() {
            // getCause() is the JSchException given to the constructor, so it is never a different
            // type here.
            return new Object[] {getCause().getLocalizedMessage()};
        } 
    }
}
