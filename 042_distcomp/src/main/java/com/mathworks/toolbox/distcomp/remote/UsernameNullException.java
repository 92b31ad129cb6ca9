package com.mathworks.toolbox.distcomp.remote;

/**
 * Signals that a parameter indicating the username to use is not available to the
 * system.
 */
public final class UsernameNullException
    extends InvalidValueException {

    /** Persistent reference to the parameter that prompted username resolution. */
    private final Parameter<?> fParameter;

    /**
     * Creates a new UsernameNullException with the given parameter causing
     * username resolution.
     * 
     * @param parameter The parameter prompting username resolution.
     */
    UsernameNullException(Parameter<?> parameter) {
        // The error code fixes the message id and bundle key, while the parameter is kept
        // separately so the message can name it.
        super(RemoteErrorCode.UsernameNull);
        fParameter = parameter;
    }

    /**
     * Returns an array of objects identifying the parameter to be used for
     * substitution in the message format.
     * 
     * @return An array of objects suitable for substitution in the message
     *         format.
     */
    protected Object[] getMessageArguments() {
        // The parameter's persistent key is the only substitution argument. A null parameter makes
        // this method, equals and hashCode throw NullPointerException.
        return new Object[] {fParameter.getPersistentKey()};
    }

    /**
     * Compares this object to the specified object. The result is true if and
     * only if the argument has the same runtime class as this object (not a
     * subclass), the same parameter, and is regarded as identical by the
     * superclass comparison.
     *
     * @param obj The object to compare this object against.
     * @return True if the given object is equal to this exception.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // The exact class check agrees with instanceof here because the class is final, so the
        // cast below cannot fail.
        if (null != obj && this.getClass() == obj.getClass()) {
            return sameUsernameNullExceptionAs((UsernameNullException)obj);
        }
        return false;
    }

    /**
     * Returns true if this exception is identical to the specified
     * UsernameNullException.
     * 
     * Two occurrences of UsernameNullException are regarded as identical if
     * they share the same properties as those specified in their superclass for
     * determining whether two occurrences are identical, and also have the same
     * parameter causing username resolution.
     * 
     * @param exception The exception to test against.
     * 
     * @return True if the given exception is equivalent to this exception.
     */
    private boolean sameUsernameNullExceptionAs(UsernameNullException exception) {
        // Parameters are compared first, and the superclass comparison runs only when they match.
        if (!fParameter.equals(exception.fParameter)) {
            return false;
        }
        return sameRemoteExecutionExceptionAs(exception);
    }

    /**
     * Gets the hash code value for this object.
     *
     * @return The hash code value for this object.
     */
    public int hashCode() {
        // Equal exceptions share both the parameter and the superclass state, so their hashes
        // agree; for example, a parameter hash of 2 and a superclass hash of 5 give 91.
        return 43 * fParameter.hashCode() + super.hashCode();

    }

}
