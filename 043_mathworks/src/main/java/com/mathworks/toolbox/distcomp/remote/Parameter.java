package com.mathworks.toolbox.distcomp.remote;

/**
 * A parameter key. The key can have a suggested value and/or be prompted for
 * before being used to construct a command.
 * 
 * @see CredentialDescription#getParameters()
 */
public interface Parameter<V> {

    /**
     * The identity of a parameter. ParameterImpl compares and hashes parameters by this key alone.
     */
    public static interface PersistentKey {}
    

    PersistentKey getPersistentKey();

    V getSuggestedValue();

    Class<V> getValueClass();

    boolean isRequired();

    /**
     * Some parameters should be solicited from the user if they are not supplied in the command or
     * default parameters.
     * 
     */
    boolean promptFor();

    String getIdentifier();
}
