/*
 * Abstract base for broker failures; each carries a BrokerErrorCode and, through the second
 * constructor, a causing exception, both passed to PeerMessagingException.
 */
package com.mathworks.toolbox.distcomp.pmode.io.broker;

import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerMessagingException;

public abstract class BrokerException extends PeerMessagingException {

    protected BrokerException(final BrokerErrorCode brokerErrorCode) {
        super(brokerErrorCode);
    }

    protected BrokerException(final BrokerErrorCode brokerErrorCode, final Exception exception) {
        super(brokerErrorCode, exception);
    }
}
