/*
 * A single shared description with an empty parameter set; create wraps any given map in an
 * EmptyCredential without checking its contents.
 */
package com.mathworks.toolbox.distcomp.remote;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public final class EmptyCredentialDescription implements CredentialDescription {

    public final static EmptyCredentialDescription INSTANCE = new EmptyCredentialDescription();
    private final static Set<Parameter<?>> PARAMETERS;

    static {
        final Set<Parameter<?>> parameters = new LinkedHashSet<Parameter<?>>();
        // Wrapping the empty set means any attempt to add to the shared set throws instead of
        // changing it for every caller.
        PARAMETERS = Collections.unmodifiableSet(parameters);
    }

    private EmptyCredentialDescription() {
    }

    @Override
    public Set<Parameter<?>> getParameters() {
        return PARAMETERS;
    }

    @Override
    public Credential create(final ParameterMap parameterMap) {
        return new EmptyCredential(parameterMap);
    }

}
