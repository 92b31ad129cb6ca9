package com.mathworks.toolbox.distcomp.mjs.auth.credentials;

import java.io.Serializable;

/**
 * The object that represents the identity of a user.
 *
 */
public class UserIdentity implements Serializable {
    private static final long serialVersionUID = 2736719017722903866L;
    private final String fSimpleUsername;

    /**
     * Constructor.
     * 
     * @param username Username of the user.
     */
    public UserIdentity(final String username) {
        // The null check is only an assertion. With assertions disabled, a null username is
        // stored, and equals and hashCode then throw NullPointerException.
        assert username != null;
        fSimpleUsername = username;
    }

    /**
     * @return The simple username.
     */
    public String getSimpleUsername() {
        return fSimpleUsername;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) { return true; }
        // instanceof also accepts subclasses, so a subclass instance with the same username
        // compares equal.
        if (obj == null || !(obj instanceof UserIdentity)) return false;
        
        final UserIdentity other = (UserIdentity) obj;
        return fSimpleUsername.equals(other.fSimpleUsername);
    }
    
    @Override
    public int hashCode() {
        return fSimpleUsername.hashCode();
    }
    
    @Override
    public String toString() {
        return getSimpleUsername();
    }
    
    /**
     * The string form is just the username, so deserializeFromString(serializeToString()) yields
     * an equal identity.
     */
    String serializeToString() {
        return getSimpleUsername();
    }
    
    /**
     * @param serializedSimpleUsername The serialized simple username.
     * @return User identity
     */
    static UserIdentity deserializeFromString(final String serializedSimpleUsername) {
        return new UserIdentity(serializedSimpleUsername);
    }
    
    /**
     * Create default user identity.
     * 
     * @return user identity based on username
     */
    public static UserIdentity createDefaultUserIdentity() {
        // The identity is the operating-system account name of the running JVM, taken from the
        // user.name system property.
        return new UserIdentity(System.getProperty("user.name"));
    }
}
