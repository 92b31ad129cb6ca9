/*
 * Reports that an SFTP exchange got more data than expected from the shell. isExtraBytesMessage
 * recognises this case by searching an error message for a fixed phrase. The resulting error
 * message takes no arguments.
 */
package com.mathworks.toolbox.distcomp.remote.spi.plugin;

import com.mathworks.toolbox.distcomp.remote.FulfillmentException;

@SuppressWarnings("serial")
public final class SftpExtraBytesFromShellException extends FulfillmentException {

    private static final String RECEIVED_MESSAGE_IS_TOO_LONG = "Received message is too long";

    SftpExtraBytesFromShellException (final Exception exception) {
        super(SpiRemoteErrorCode.SftpExtraBytesFromShell, exception);
    }

    /**
     * A shared empty array, since the message has no arguments.
     */
    private static final Object[] OBJECTS = new Object[0];

    /**
     * A plain substring test; a null message throws NullPointerException.
     */
    static boolean isExtraBytesMessage (final String message) {
        return message.contains(RECEIVED_MESSAGE_IS_TOO_LONG);
    }

    @Override
    protected Object[] getMessageArguments() {
        return OBJECTS;
    }
}
