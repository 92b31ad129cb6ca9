/*
 * Signals that a parameter's username value is the empty string; the message carries the
 * parameter's persistent key, and equality requires the same parameter and matching base exception
 * state.
 */
package com.mathworks.toolbox.distcomp.remote;

public final class UsernameEmptyException extends InvalidValueException {
    private final Parameter<?> fParameter;

    UsernameEmptyException(final Parameter<?> parameter) {
        super(RemoteErrorCode.UsernameEmpty);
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

        // Reached only when obj has exactly this class, so the cast cannot fail.
        return sameUsernameEmptyExceptionAs((UsernameEmptyException) obj);
    }

    private boolean sameUsernameEmptyExceptionAs(UsernameEmptyException obj) {
        // Parameters are compared first, and the base check on error code, message text and cause
        // class runs only when they match.
        if (!fParameter.equals(obj.fParameter)) {
            return false;
        }

        return sameRemoteExecutionExceptionAs(obj);
    }

    @Override
    public int hashCode() {
        // 47 times the parameter hash plus the base hash, so equal instances hash alike.
        return 47 * fParameter.hashCode() + super.hashCode();
    }
}
