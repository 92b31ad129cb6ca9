/*
 * Abstract base for dispatch failures tied to a protocol; it adds no state, so equality and
 * hashing reduce to the base exception's checks limited to one concrete class.
 */
package com.mathworks.toolbox.distcomp.remote;

import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedMessageCreator;

public abstract class ProtocolDispatchException extends DispatchException {
    public ProtocolDispatchException(final I18nMatlabIdentifiedMessageCreator errorMsgCreator) {
        super(errorMsgCreator);
    }

    public ProtocolDispatchException(I18nMatlabIdentifiedMessageCreator errorMsgCreator,
                                     final Throwable cause) {
        super(errorMsgCreator, cause);
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            // Comparing getClass means two different subclasses never compare equal, even with the
            // same error code and message.
            return true;
        } else if ((null == obj) || (getClass() != obj.getClass())) {
            return false;
        }

        return sameProtocolDispatchExceptionAs((ProtocolDispatchException) obj);
    }

    private boolean sameProtocolDispatchExceptionAs(final ProtocolDispatchException obj) {
        // With no fields of its own, only the base state is compared.
        return sameRemoteExecutionExceptionAs(obj);
    }

    @Override
    public int hashCode() {
        // No extra fields, so the base hash already agrees with equals.
        return super.hashCode();
    }
}
