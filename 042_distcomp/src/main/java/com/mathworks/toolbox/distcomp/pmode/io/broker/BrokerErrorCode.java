/*
 * Error codes for broker failures; each constant maps to a MATLAB error ID and a resource bundle
 * key built from its own name, and MessageGenerator turns it into plain or localized text.
 */
package com.mathworks.toolbox.distcomp.pmode.io.broker;

import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedMessageCreator;
import com.mathworks.toolbox.distcomp.util.i18n.MessageGenerator;

/**
 * {@link BrokerException} error codes as {@link MessageGenerator} will resolve MATLAB messages
 * from these enums.
 */
public enum BrokerErrorCode implements I18nMatlabIdentifiedMessageCreator {

    BrokeredPeerFailedToConnect,
    NoPortFromBroker,
    BrokerDidNotAck;

    private static final String RESOURCE_BASE_NAME = "com.mathworks.toolbox.distcomp.pmode.io.broker.resources.RES_broker";
    private static final String RESOURCE_BUNDLE_KEY_PREFIX = "parallel.peermessaging.";
    private static final String MATLAB_ERROR_ID_PREFIX = "parallel:peermessaging:";

    public String getMessageID() {
        // toString is not overridden, so it yields the constant's name: BrokerDidNotAck gives the
        // ID "parallel:peermessaging:BrokerDidNotAck" here and the key
        // "parallel.peermessaging.BrokerDidNotAck" in getBundleKey.
        return MATLAB_ERROR_ID_PREFIX + toString();
    }

    public String getResourceBundleName() {
        return RESOURCE_BASE_NAME;
    }

    public String getBundleKey() {
        return RESOURCE_BUNDLE_KEY_PREFIX + toString();
    }

    public String createMessage(final Object... params) {
        return MessageGenerator.createMessage(this, false, params);
    }

    public String createLocalizedMessage(final Object... params) {
        return MessageGenerator.createLocalizedMessage(this, false, params);
    }
}
