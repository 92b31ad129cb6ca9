/*
 * Wraps a JSchException raised while a tunnel session is being created, tags it with the
 * CreateTunnelSession error code, and supplies the log ID string plus the cause's localized
 * message as message arguments. The constructor is package-private, so only classes in this plugin
 * package can raise it.
 */
package com.mathworks.toolbox.distcomp.remote.spi.plugin;

import com.jcraft.jsch.JSchException;
import com.mathworks.toolbox.distcomp.remote.ProtocolDispatchException;

/**
 * Exception indicating that an exception occurred creating a
 * new tunnel session.
 */
public class CreateTunnelSessionException extends ProtocolDispatchException {

    /*-------------------------------------------------------------------------
     * Instance fields.
     *-----------------------------------------------------------------------*/
    
    private final String fLogIDString;
    
    /*-------------------------------------------------------------------------
     * Constructors.
     *-----------------------------------------------------------------------*/
    
    /**
     * Constructor.
     * 
     * @param logIDString
     * logIDString.
     * @param jschException
     * creation exception.
     */
    CreateTunnelSessionException(final String logIDString,
            final JSchException jschException) {
        
        // The JSchException is handed up as the cause, which getMessageArguments later reads back
        // through getCause.
        super(SpiRemoteErrorCode.CreateTunnelSession,
                jschException);
        
        this.fLogIDString = logIDString;
    }
    
    /*-------------------------------------------------------------------------
     * Overrides of ProtocolDispatchException
     *-----------------------------------------------------------------------*/
    
    @Override
    protected Object[] getMessageArguments() {
        
        // Argument order is fixed, with the log ID first and the cause's localized message second,
        // so any message pattern for this error code depends on those positions.
        return new Object[] { this.fLogIDString,
                getCause().getLocalizedMessage() };
    }
}
