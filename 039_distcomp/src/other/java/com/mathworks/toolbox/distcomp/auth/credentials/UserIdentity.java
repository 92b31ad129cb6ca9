/*
 * Identifies a credential's owner by a simple user name. Two identities are equal, and hash alike,
 * exactly when their names are equal by case-sensitive String comparison.
 */
package com.mathworks.toolbox.distcomp.auth.credentials;

import java.io.Serializable;

/**
 * Represents the user who credentials originate from.
 */
@SuppressWarnings("serial")
public class UserIdentity implements Serializable {

    private final String fSimpleUsername;

    public UserIdentity(String simpleUsername) {
        // Checked only when assertions are enabled; otherwise a null name is stored, and later
        // equals or hashCode throws NullPointerException.
        assert simpleUsername != null;
        fSimpleUsername = simpleUsername;
    }

    public String getSimpleUsername() {
        return fSimpleUsername;
    }

    @Override
    public boolean equals(Object obj) {
        if ( this == obj ) {
            return true;
        }
        if (obj == null || !(obj instanceof UserIdentity) ) {
            return false;
        }
        UserIdentity other = (UserIdentity) obj;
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
     * Round-trips with deserializeFromString through the bare user name.
     */
    String serializeToString() {
        return getSimpleUsername();
    }
    
    static UserIdentity deserializeFromString( String string ) {
        return new UserIdentity( string );
    }

    public static UserIdentity createDefaultUserIdentity() {
        // Uses the JVM's user.name system property.
        return new UserIdentity(System.getProperty("user.name"));
    }
    
}
