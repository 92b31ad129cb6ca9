/*
 * Reports parameters that a caller supplied but the allowed set excludes, and keeps that set for
 * getForbiddenParameters.
 */
package com.mathworks.toolbox.distcomp.remote;

import java.util.Iterator;
import java.util.Set;

public final class ParameterNotAllowedException extends DispatchException {
    
    private Set<Parameter<?>> forbiddenParameters;
    
    public ParameterNotAllowedException(
            final Set<Parameter<?>> forbiddenParameters) {
        super(createMessage(forbiddenParameters));
        this.forbiddenParameters = forbiddenParameters;
    }

    /**
     * Joins identifiers with ", " and chooses the verb by count. One parameter gives
     * "ParameterInCredential.PASSWORD is not allowed.", and two give "X, Y are not allowed." in
     * the set's iteration order. An empty set gives " are not allowed."
     */
    private static String createMessage(final Set<Parameter<?>> forbidden) {
        final StringBuilder builder = new StringBuilder();
        final Iterator<Parameter<?>> iter = forbidden.iterator();
        while (iter.hasNext()) {
            builder.append(iter.next().getIdentifier());
            if (iter.hasNext()) {
                builder.append(", ");
            }
        }
        if (forbidden.size() == 1) {
            builder.append(" is");
        } else {
            builder.append(" are");
        }
        builder.append(" not allowed.");
        return builder.toString();
    }

    public Set<Parameter<?>> getForbiddenParameters() {
        return forbiddenParameters;
    }
}
