package com.mathworks.toolbox.distcomp.remote;

import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedMessageCreator;

/**
 * Problem with the protocol of a well formed command causes it to fail.
 * For example an inability to connect to a remote host.
 */
public class ProtocolFulfillmentException extends FulfillmentException {
    
    /**
     * Not final, unlike ProtocolDispatchException, so protocol-specific failures can subclass it.
     */
    public ProtocolFulfillmentException(final String message) {
        super(message);
    }
    
    public ProtocolFulfillmentException(final String message, final Throwable cause) {
        super(message, cause);
    }
    
    public ProtocolFulfillmentException(final Throwable cause) {
        super(cause);
    }

    public ProtocolFulfillmentException(final I18nMatlabIdentifiedMessageCreator errorMsgCreator) {
        super(errorMsgCreator);
    }

    public ProtocolFulfillmentException(final I18nMatlabIdentifiedMessageCreator errorMsgCreator, final Throwable cause) {
        super(errorMsgCreator, cause);
    }
}
