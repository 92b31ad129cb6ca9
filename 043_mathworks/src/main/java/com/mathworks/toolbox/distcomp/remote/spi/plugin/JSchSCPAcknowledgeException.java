/*
 * Carries a protocol failure together with a numeric acknowledge code and the unparsed message
 * text, so package code can read the code or test whether the reply reports a missing file or
 * directory.
 */
package com.mathworks.toolbox.distcomp.remote.spi.plugin;

import com.mathworks.toolbox.distcomp.remote.ProtocolFulfillmentException;

public final class JSchSCPAcknowledgeException extends ProtocolFulfillmentException {

    private static final String NO_SUCH_FILE_OR_DIRECTORY = "No such file or directory";

    private final int fAck;

    private final String fRawMessage;

    JSchSCPAcknowledgeException(String message, String rawMessage, int ack) {
        super(message);
        fRawMessage = rawMessage;
        fAck = ack;
    }

    int getAck() {
        return fAck;
    }

    boolean rawMessageIsNO_SUCH_FILE_OR_DIRECTORY() {
        if (null == fRawMessage) {
            return false;
        }
        // The phrase may appear anywhere in the raw text, so a path followed by the phrase still
        // matches; a null raw message never matches.
        return -1 != fRawMessage.indexOf(NO_SUCH_FILE_OR_DIRECTORY);
    }

}
