package com.mathworks.toolbox.distcomp.remote;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The parameters that a protocol or a command factory accepts, in the order they were given.
 * At most one of them is the credential parameter.
 */
public final class ParameterSet {

    private final Set<Parameter<?>> fParameters;

    public ParameterSet(final Parameter<?>... parameters) {
        final Set<Parameter<?>> set = new LinkedHashSet<Parameter<?>>();
        Collections.addAll(set, parameters);
        fParameters = Collections.unmodifiableSet(set);
    }

    public Set<Parameter<?>> getParameters() {
        return fParameters;
    }

    public boolean hasCredentialParameter() {
        return getCredentialParameter() != null;
    }

    /**
     * @return the credential parameter of this set, or null when it holds none
     */
    public CredentialParameter getCredentialParameter() {
        for (final Parameter<?> parameter : fParameters) {
            if (parameter instanceof CredentialParameter) {
                return (CredentialParameter) parameter;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return fParameters.toString();
    }
}
