/*
 * Abstract base for fulfillment failures tied to a protocol; it adds no fields, so two instances
 * are equal exactly when they share concrete class, message creator, message text and cause class.
 */
package com.mathworks.toolbox.distcomp.remote;

import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedMessageCreator;

public abstract class ProtocolFulfillmentException extends FulfillmentException {
    public ProtocolFulfillmentException(final I18nMatlabIdentifiedMessageCreator errorMsgCreator) {
        super(errorMsgCreator);
    }

    public ProtocolFulfillmentException(I18nMatlabIdentifiedMessageCreator errorMsgCreator,
                                        final Throwable cause) {
        super(errorMsgCreator, cause);
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            // getClass equality keeps instances of different subclasses from ever comparing equal.
            return true;
        } else if ((null == obj) || (getClass() != obj.getClass())) {
            return false;
        }

        return sameProtocolFulfillmentExceptionAs((ProtocolFulfillmentException) obj);
    }

    private boolean sameProtocolFulfillmentExceptionAs(final ProtocolFulfillmentException obj) {
        // Only the base state exists to compare here.
        return sameRemoteExecutionExceptionAs(obj);
    }

    @Override
    public int hashCode() {
        // Kept equal to the base hash, matching equals, which compares only the base state.
        return super.hashCode();
    }
}
