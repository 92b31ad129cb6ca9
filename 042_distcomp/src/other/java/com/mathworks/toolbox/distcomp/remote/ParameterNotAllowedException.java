/*
 * Dispatch failure listing parameters that were supplied but are not allowed; the message is their
 * comma-separated identifiers, and equality compares the parameter set on top of the base checks.
 */
package com.mathworks.toolbox.distcomp.remote;

import java.util.Iterator;
import java.util.Set;

public final class ParameterNotAllowedException extends DispatchException {
    private final Set<Parameter<?>> fForbiddenParameters;

    public ParameterNotAllowedException(final Set<Parameter<?>> forbiddenParameters) {
        super(RemoteErrorCode.ParameterNotAllowed);
        fForbiddenParameters = forbiddenParameters;
    }

    @Override
    protected Object[] getMessageArguments() {
        // The list is rebuilt from the set on each message request.
        return new Object[] {createMessage(fForbiddenParameters)};
    }

    /**
     * Joins getIdentifier values with ", " and no trailing separator, e.g. two parameters give
     * "A.X, A.Y"; the order follows the set's iterator and an empty set gives an empty string.
     */
    private static String createMessage(final Set<Parameter<?>> forbiddenParameters) {
        StringBuilder builder = new StringBuilder();
        for (Iterator<Parameter<?>> iterator = forbiddenParameters.iterator(); iterator.hasNext(); ) {
            builder.append(iterator.next().getIdentifier());
            if (iterator.hasNext()) {
                builder.append(", ");
            }
        }

        return builder.toString();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if ((null == obj) || (getClass() != obj.getClass())) {
            return false;
        }

        return sameParameterNotAllowedExceptionAs((ParameterNotAllowedException) obj);
    }

    private boolean sameParameterNotAllowedExceptionAs(ParameterNotAllowedException obj) {
        // Set equality ignores element order, and the base check that follows also compares the
        // built message text.
        if (!fForbiddenParameters.equals(obj.fForbiddenParameters)) {
            return false;
        }

        return sameRemoteExecutionExceptionAs(obj);
    }

    @Override
    public int hashCode() {
        // 31 times the set hash plus the base hash; Set.hashCode sums its element hashes, which
        // for ParameterImpl elements are their key hashes.
        return 31 * fForbiddenParameters.hashCode() + super.hashCode();
    }
}
