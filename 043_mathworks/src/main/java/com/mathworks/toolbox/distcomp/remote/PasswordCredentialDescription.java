/*
 * Defines the password credential kind as one shared instance with two parameters, both prompted
 * for. The user name is optional and suggests the user.name system property, read once at class
 * initialisation. The password is required. The static block fixes them in that order in an
 * unmodifiable set, and create wraps a map in a PasswordCredential without validating it.
 */
package com.mathworks.toolbox.distcomp.remote;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public final class PasswordCredentialDescription implements CredentialDescription {

    /**
     * This instance is created before USERNAME and PASSWORD are set, which is fine because the
     * private constructor reads neither of them.
     */
    public final static PasswordCredentialDescription INSTANCE = new PasswordCredentialDescription();

    // -----------------------------------------------------

    private static enum PersistentKey implements Parameter.PersistentKey {
        USERNAME, PASSWORD
    }

    // -----------------------------------------------------

    public final static ParameterInCredential<String> USERNAME = new ParameterInCredential<String>(
            PersistentKey.USERNAME, false /* required */, true /* promptFor */, String.class, System
                    .getProperty("user.name"));

    public final static ParameterInCredential<Password> PASSWORD = new ParameterInCredential<Password>(
            PersistentKey.PASSWORD, true /* required */, true /* promptFor */, Password.class);

    private final static Set<Parameter<?>> PARAMETERS;

    // -----------------------------------------------------

    static {
        final Set<Parameter<?>> parameters = new LinkedHashSet<Parameter<?>>();
        parameters.add(USERNAME);
        parameters.add(PASSWORD);
        PARAMETERS = Collections.unmodifiableSet(parameters);
    }

    // -----------------------------------------------------

    private PasswordCredentialDescription() {
    }

    // -----------------------------------------------------

    @Override
    public Set<Parameter<?>> getParameters() {
        return PARAMETERS;
    }

    @Override
    public Credential create(final ParameterMap parameterMap) {
        return new PasswordCredential(parameterMap);
    }
}
