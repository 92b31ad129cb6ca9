/*
 * Describes the username and password credential through one shared instance. It holds a fixed,
 * ordered set of two parameters keyed by a private enum, and a factory that wraps a parameter map
 * in a new credential. The static blocks run in source order, so USERNAME and PASSWORD exist
 * before PARAMETERS collects them.
 */
package com.mathworks.toolbox.distcomp.remote;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public final class UsernamePasswordCredentialDescription implements
        CredentialDescription {

    public static final UsernamePasswordCredentialDescription INSTANCE;
    static {
        INSTANCE = new UsernamePasswordCredentialDescription();
    }
    
    private UsernamePasswordCredentialDescription() {
        super();
    }
    
    /**
     * Each constant gives a parameter its persistent key, which other code uses to name it, as
     * RequiredParameterMissingException does in its message.
     */
    private enum PersistentKey implements Parameter.PersistentKey {
        USERNAME,
        PASSWORD;
    }
    
    public static final ParameterInCredential<String> USERNAME;
    static {
        USERNAME = new ParameterInCredential<String>(PersistentKey.USERNAME, true, true, String.class);
    }
    
    public static final ParameterInCredential<Password> PASSWORD;
    static {
        PASSWORD = new ParameterInCredential<Password>(PersistentKey.PASSWORD, true, true, Password.class);
    }
    
    private static final Set<Parameter<?>> PARAMETERS;
    static {
        // The LinkedHashSet keeps username before password, and the unmodifiable wrapper stops
        // callers of getParameters from changing the shared set.
        Set<Parameter<?>> parameters = new LinkedHashSet<Parameter<?>>();
        parameters.add(USERNAME);
        parameters.add(PASSWORD);
        PARAMETERS = Collections.unmodifiableSet(parameters);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public Set<Parameter<?>> getParameters() {
        return PARAMETERS;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Credential create(ParameterMap parameterMap) {
        return new UsernamePasswordCredential(parameterMap);
    }
}
