/*
 * Dispatch failure naming required parameters that were not supplied; the message lists their
 * keys, and equality compares the parameter set on top of the base checks.
 */
package com.mathworks.toolbox.distcomp.remote;

import java.util.Iterator;
import java.util.Set;

public final class RequiredParameterMissingException extends DispatchException {
    private final Set<Parameter<?>> fMissingParameters;

    public RequiredParameterMissingException(final Set<Parameter<?>> missingParameters) {
        super(RemoteErrorCode.RequiredParameterMissing);
        fMissingParameters = missingParameters;
    }

    /**
     * Lists persistent key names rather than getIdentifier as ParameterNotAllowedException does,
     * e.g. USERNAME and PASSWORD give "USERNAME, PASSWORD" in the set's iteration order; an empty
     * set gives "".
     */
    private static String createMessage(final Set<Parameter<?>> missingParameters) {
        StringBuilder builder = new StringBuilder();
        for (Iterator<Parameter<?>> iterator = missingParameters.iterator(); iterator.hasNext(); ) {
            builder.append(iterator.next().getPersistentKey().toString());
            if (iterator.hasNext()) {
                builder.append(", ");
            }
        }

        return builder.toString();
    }

    @Override
    protected Object[] getMessageArguments() {
        return new Object[] {createMessage(fMissingParameters)};
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if ((null == obj) || (getClass() != obj.getClass())) {
            return false;
        }

        return sameRequiredParameterMissingExceptionAs((RequiredParameterMissingException) obj);
    }

    private boolean sameRequiredParameterMissingExceptionAs(RequiredParameterMissingException obj) {
        // Set equality ignores element order, and the base check that follows also compares the
        // built message text.
        if (!fMissingParameters.equals(obj.fMissingParameters)) {
            return false;
        }

        return sameRemoteExecutionExceptionAs(obj);
    }

    @Override
    public int hashCode() {
        // 31 times the set hash plus the base hash, matching the fields that equals compares.
        return 31 * fMissingParameters.hashCode() + super.hashCode();
    }
}
