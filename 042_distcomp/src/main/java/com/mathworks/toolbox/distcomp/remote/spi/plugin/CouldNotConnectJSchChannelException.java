package com.mathworks.toolbox.distcomp.remote.spi.plugin;

import com.jcraft.jsch.JSchException;
import com.mathworks.toolbox.distcomp.remote.ProtocolDispatchException;

/**
 * Exception thrown when a JSch channel could not be connected.
 */
public final class CouldNotConnectJSchChannelException extends ProtocolDispatchException {

    /*-------------------------------------------------------------------------
     * Instance fields.
     *-----------------------------------------------------------------------*/

    private final String fLogIdString;

    /*-------------------------------------------------------------------------
     * Constructors.
     *-----------------------------------------------------------------------*/

    /**
     * Constructor
     * 
     * @param logIdString
     * logging id string.
     * @param cause
     * cause of exception.
     */
    CouldNotConnectJSchChannelException(final String logIdString,
            final JSchException cause) {

        // The constructor is package-private, so only code in the plugin package raises this. The
        // JSchException is handed to super as the cause that getMessageArguments reads.
        super(SpiRemoteErrorCode.CouldNotConnectJSchChannel, cause);

        this.fLogIdString = logIdString;
    }

    /*-------------------------------------------------------------------------
     * Overrides of ProtocolDispatchException
     *-----------------------------------------------------------------------*/

    @Override
    protected Object[] getMessageArguments() {

        // Positional message arguments: log id first, then the cause's localized message. Assumes
        // a non-null cause, or this throws NullPointerException.
        return new Object[] { this.fLogIdString, getCause().getLocalizedMessage() };
    }
}
