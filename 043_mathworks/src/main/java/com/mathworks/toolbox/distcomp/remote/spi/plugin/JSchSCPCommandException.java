/*
 * A protocol fulfillment exception type whose three package-private constructors pass a plain
 * message, a message with its cause, or an identified-message creator straight to the parent
 * class.
 */
package com.mathworks.toolbox.distcomp.remote.spi.plugin;

import com.mathworks.toolbox.distcomp.remote.ProtocolFulfillmentException;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedMessageCreator;

public class JSchSCPCommandException extends ProtocolFulfillmentException {
    
    JSchSCPCommandException(String message) {
        super(message);
    }

    JSchSCPCommandException(String message, Throwable cause) {
        super(message, cause);
    }

    JSchSCPCommandException(final I18nMatlabIdentifiedMessageCreator errorMsgCreator) {
        super(errorMsgCreator);
    }
}
