/*
 * Signals that a parameter's password value is empty; the message names the parameter's persistent
 * key, and equality adds the parameter to the base comparison done in RemoteExecutionException.
 */
package com.mathworks.toolbox.distcomp.remote;

public final class PasswordEmptyException extends InvalidValueException {
    private final Parameter<?> fParameter;

    PasswordEmptyException(final Parameter<?> parameter) {
        super(RemoteErrorCode.PasswordEmpty);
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

        // The exact-class test above guarantees this cast succeeds.
        return samePasswordEmptyExceptionAs((PasswordEmptyException) obj);
    }

    private boolean samePasswordEmptyExceptionAs(PasswordEmptyException obj) {
        // Parameters are compared first, and the base check on error code, message text and cause
        // class runs only when they match.
        if (!fParameter.equals(obj.fParameter)) {
            return false;
        }

        return sameRemoteExecutionExceptionAs(obj);
    }

    @Override
    public int hashCode() {
        // Mixes the parameter hash into the base hash so that exceptions equal under equals get
        // equal codes; the multiplier 37 is set apart from the ones in the other parameter
        // exceptions.
        return 37 * fParameter.hashCode() + super.hashCode();
    }
}
