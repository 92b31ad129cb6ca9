/*
 * Signals that a parameter's password value is null; the message shows the parameter's persistent
 * key, and two instances are equal only for the same parameter plus matching base state.
 */
package com.mathworks.toolbox.distcomp.remote;

public final class PasswordNullException extends InvalidValueException {
    private final Parameter<?> fParameter;

    PasswordNullException(final Parameter<?> parameter) {
        super(RemoteErrorCode.PasswordNull);
        fParameter = parameter;
    }

    @Override
    protected Object[] getMessageArguments() {
        return new Object[] {fParameter.getPersistentKey()};
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if ((null == obj) || (getClass() != obj.getClass())) {
            return false;
        }

        // getClass equality above ensures obj is a PasswordNullException here.
        return samePasswordNullExceptionAs((PasswordNullException) obj);
    }

    private boolean samePasswordNullExceptionAs(PasswordNullException obj) {
        // Parameters are compared first, and the base check on error code, message text and cause
        // class runs only when they match.
        if (!fParameter.equals(obj.fParameter)) {
            return false;
        }

        return sameRemoteExecutionExceptionAs(obj);
    }

    @Override
    public int hashCode() {
        // 41 times the parameter hash plus the base hash keeps hashCode consistent with equals,
        // which compares the same parameter and base state.
        return 41 * fParameter.hashCode() + super.hashCode();
    }
}
