/*
 * Abstract base for fulfillment failures on remote streams; it adds no state, so equality is the
 * base check limited to the same concrete class, and hashing defers to the base.
 */
package com.mathworks.toolbox.distcomp.remote;

import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedMessageCreator;

public abstract class RemoteStreamException extends FulfillmentException {
    public RemoteStreamException(final I18nMatlabIdentifiedMessageCreator errorMsgCreator) {
        super(errorMsgCreator);
    }

    public RemoteStreamException(I18nMatlabIdentifiedMessageCreator errorMsgCreator,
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

        return sameRemoteStreamExceptionAs((RemoteStreamException) obj);
    }

    private boolean sameRemoteStreamExceptionAs(final RemoteStreamException obj) {
        // With no fields of its own, only the base state is compared.
        return sameRemoteExecutionExceptionAs(obj);
    }

    @Override
    public int hashCode() {
        // Kept equal to the base hash so it agrees with equals.
        return super.hashCode();
    }
}
