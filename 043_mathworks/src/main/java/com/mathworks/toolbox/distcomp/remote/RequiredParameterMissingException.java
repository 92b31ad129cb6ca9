package com.mathworks.toolbox.distcomp.remote;

import java.util.Iterator;
import java.util.Set;

/**
 * Indicates one or more required <code>Parameter</code>s are missing and therefore the
 * operation cannot be fulfilled.
 * 
 */
public final class RequiredParameterMissingException extends DispatchException {

    private Set<Parameter<?>> missingParameters;

    public RequiredParameterMissingException(Set<Parameter<?>> missingParameters) {
        super(createMessage(missingParameters));
        // Kept as passed in; getMissingParameters returns this same set object.
        this.missingParameters = missingParameters;
    }

    /**
     * Keys are joined with ", ", and the verb follows the count. For example, USERNAME and
     * PASSWORD give "USERNAME, PASSWORD are required and missing." An empty set gives " are
     * required and missing."
     */
    private static String createMessage(Set<Parameter<?>> missingParameters) {
        StringBuilder b = new StringBuilder();
        for (Iterator<Parameter<?>> it = missingParameters.iterator(); it.hasNext();) {
            b.append(it.next().getPersistentKey().toString());
            if (it.hasNext()) {
                b.append(", ");
            }
        }
        if (missingParameters.size() == 1) {
            b.append(" is");
        } else {
            b.append(" are");
        }
        b.append(" required and missing.");
        return b.toString();
    }

    /**
     * Gets the set of required but missing parameters.
     * 
     * @return The missing parameters.
     */
    public Set<Parameter<?>> getMissingParameters() {
        return missingParameters;
    }
}
