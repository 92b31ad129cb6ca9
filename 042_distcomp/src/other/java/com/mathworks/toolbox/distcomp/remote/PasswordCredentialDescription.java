/*
 * Describes a username-and-password credential: a singleton that exposes the two parameters with
 * their validation rules and builds a PasswordCredential from supplied values.
 */
package com.mathworks.toolbox.distcomp.remote;

public final class PasswordCredentialDescription implements CredentialDescription {
    private enum PersistentKey implements Parameter.PersistentKey { USERNAME, PASSWORD }

    public static final PasswordCredentialDescription INSTANCE = new PasswordCredentialDescription();

    /**
     * Optional and prompted for, suggesting the user.name system property as read when the class
     * loads.
     */
    public static final ParameterInCredential<String> USERNAME =
        new ParameterInCredential<String>(PersistentKey.USERNAME, false, true, String.class, System.getProperty("user.name")) {

            @Override
            public void checkValueImpl(String name) throws InvalidValueException {
                if (null == name) {
                    throw new UsernameNullException(this);
                } else if(name.isEmpty()) {
                    throw new UsernameEmptyException(this);
                }
            }
        };

    public static final ParameterInCredential<Password> PASSWORD =
        new ParameterInCredential<Password>(PersistentKey.PASSWORD, true, true, Password.class) {

            @Override
            public void checkValueImpl(Password password) throws InvalidValueException {
                // When reached through checkValue, null was already rejected; this branch covers
                // direct calls.
                if (null == password) {
                    throw new PasswordNullException(this);
                }
                else if(password.getPassword().length == 0) {
                    throw new PasswordEmptyException(this);
                }
            }
        };

    /**
     * Declared after USERNAME and PASSWORD because static fields initialize in text order; placed
     * above them, it would receive two nulls.
     */
    private static final ParameterSet PARAMETERS =
        new ParameterSet(USERNAME, PASSWORD);

    private PasswordCredentialDescription() { }

    public ParameterSet getParameterSet() {
        return PARAMETERS;
    }

    public Credential create(final ParameterMap parameters) {
        // Values are handed over as a ParameterMap; this method runs no checks on them.
        return new PasswordCredential(parameters);
    }
}
