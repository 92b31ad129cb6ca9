package com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer;

import com.mathworks.toolbox.distcomp.mjs.auth.Erasable;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserIdentity;

import java.util.HashMap;
import java.util.Map;

/**
 * Factory for automated {@link CredentialConsumer}s that are used to collect administrator
 * credentials for use in adding privileged users.
 */
public final class AutomatedAdminConsumerFactory extends CredentialConsumerFactory {
    private final Map<UserIdentity, Erasable> fMap;
    
    /**
     * Creates a new {@link AutomatedAdminConsumerFactory}.
     * 
     * @param password
     *     the predefined password
     */
    public AutomatedAdminConsumerFactory(char[] password) {
        fMap = new OnePasswordMap(password);
    }

    @Override
    public AutomatedAdminConsumerFactory copy() {
        // The map answers every key with the single password, so get(null) reads it; the copy gets
        // its own map built from those characters.
        return new AutomatedAdminConsumerFactory(fMap.get(null).toCharArray());
    }

    @Override
    public CredentialConsumer create(CredentialConsumerConfig config) {
        // No default identity is passed, so promptForIdentity returns the identity it was asked
        // about.
        return new AutomatedCredentialConsumer(config, fMap, null);
    }
    
    // Answers every identity with the same password; contains any key while the password is non-empty.
    private static final class OnePasswordMap extends HashMap<UserIdentity, Erasable> {
        private final Erasable fPassword;
        
        OnePasswordMap(char[] password) {
            fPassword = new Erasable(password);
        }

        @Override
        public boolean containsKey(Object key) {
            // With an empty password no identity is contained, so the consumer throws
            // NoCredentialsEnteredException instead of answering with an empty password.
            return fPassword.get().length > 0;
        }

        @Override
        public Erasable get(Object key) {
            return fPassword;
        }
    }
    
    @Override
    public boolean getGraphical() {
        return false;
    }

    @Override
    public void setGraphical(boolean graphical) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isInteractive() {
        return true;
    }

    @Override
    public void setInteractive(boolean interactive) {
        throw new UnsupportedOperationException();
    }
}
