package com.mathworks.toolbox.distcomp.pmode.io.broker;

import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerMessagingException;

/**
 * Base of the failures of a brokered connection; each subclass fills its own message.
 */
public abstract class BrokerException extends PeerMessagingException {

    private static final long serialVersionUID = 1L;

    protected BrokerException() {
        super();
    }

    protected BrokerException(final Exception cause) {
        super(cause);
    }
}
