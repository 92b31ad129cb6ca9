/*
 * Defines the identity-file credential kind as one shared instance with three parameters: a user
 * name, an identity file and a passphrase. Only the identity file is required, and every parameter
 * is prompted for. The user name's suggested value is the user.name system property, read once
 * when the class is initialised. The static block puts the three parameters into a fixed,
 * unmodifiable set, and create builds an IdentityFileCredential from a map without validating it.
 */
package com.mathworks.toolbox.distcomp.remote;

import java.io.File;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * This type of credential authenticates by providing an identity (private key) file.
 */
public final class IdentityFileCredentialDescription implements CredentialDescription {
    
    /**
     * This instance is built before the parameter fields below are set during static
     * initialisation. That works because the private constructor reads none of them.
     */
    public final static IdentityFileCredentialDescription INSTANCE = new IdentityFileCredentialDescription();
    
    //-----------------------------------------------------
    
    private static enum PersistentKey implements Parameter.PersistentKey {
        /**
         * This enum is separate from the one in the password description, so the two USERNAME
         * parameters stay unequal, because parameter equality compares keys only.
         */
        USERNAME, IDENTITY_FILE, PASSPHRASE
        }
    
    //-----------------------------------------------------
    
    public final static ParameterInCredential<String> USERNAME = new ParameterInCredential<String>(
            PersistentKey.USERNAME,
            false /*required*/, 
            true /* promptFor */,
            String.class,
            System.getProperty("user.name"));

    public final static ParameterInCredential<File> IDENTITY_FILE = new ParameterInCredential<File>(
            PersistentKey.IDENTITY_FILE,
            true /*required*/, 
            true /* promptFor */,
            File.class);

    public final static ParameterInCredential<Password> PASSPHRASE = new ParameterInCredential<Password>(
            PersistentKey.PASSPHRASE,
            false /*required*/, 
            true /* promptFor */,
            Password.class);

    private final static Set<Parameter<?>> PARAMETERS;
    
    //-----------------------------------------------------
    
    static {
        // A LinkedHashSet keeps the order user name, identity file, passphrase for any code that
        // iterates getParameters.
        final Set<Parameter<?>> parameters = new LinkedHashSet<Parameter<?>>();
        parameters.add(USERNAME);
        parameters.add(IDENTITY_FILE);
        parameters.add(PASSPHRASE);
        PARAMETERS = Collections.unmodifiableSet(parameters);
    }

    //-----------------------------------------------------
    
    private IdentityFileCredentialDescription() {}
    
    //-----------------------------------------------------
    
    @Override
    public Set<Parameter<?>> getParameters() {
        return PARAMETERS;
    }
    
    @Override
    public Credential create(final ParameterMap parameterMap) {
        return new IdentityFileCredential(parameterMap);
    }
}
