package com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer;

import com.mathworks.toolbox.distcomp.mjs.auth.Erasable;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserIdentity;

import java.util.HashMap;
import java.util.Map;

/**
 * Creates a consumer of secrets in a non-interactive environment.  I.e. this factory creates
 * a software agent that will respond consistently to requests for secrets.
 * For administrative use only.
 *
 */
public final class AutomatedAdminConsumerFactory extends CredentialConsumerFactory {
    private final Map<UserIdentity, Erasable> fMap;
    
    /**
     * Constructor.
     * 
     * @param adminPassword The predefined admin password.
     */
    public AutomatedAdminConsumerFactory(final char[] adminPassword) {
        // Every user identity maps to this one admin password.
        fMap = new OnePasswordMap(adminPassword);
    }
    
    /**
     * Copy constructor.
     * 
     * @return A copy whose state is separate from the original, but otherwise identical.
     */
    @Override
    public AutomatedAdminConsumerFactory copy() {
        // OnePasswordMap.get ignores its key, so a null key fetches the single password. The copy
        // then builds its own map and its own Erasable.
        return new AutomatedAdminConsumerFactory(fMap.get(null).toCharArray());
    }
    
    /**
     * Creates a non-interactive secret consumer for the given config.
     * 
     * @param config The CredentialConsumerConfig.
     * @return The automated consumer.
     */
    @Override
    public CredentialConsumer create(final CredentialConsumerConfig config) {
        // Every consumer created here shares this map and its single Erasable. The null default
        // user makes promptForIdentity return whatever identity it is given.
        return new AutomatedCredentialConsumer(config, fMap, null);
    }

    @Override
    public boolean getGraphical() {
        return false;
    }

    @Override
    public void setGraphical(final boolean graphical) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isInteractive() {
        return false;
    }

    @Override
    public void setInteractive(boolean interactive) {
        throw new UnsupportedOperationException();
    }
    
    /** Map that yields the same password for every user. */
    private static final class OnePasswordMap extends HashMap<UserIdentity, Erasable> {
        private final Erasable fPassword;
        
        OnePasswordMap(final char[] password) {
            fPassword = new Erasable(password);
        }
        
        /**
         * Returns true for any key, null included, exactly when the password is non-empty. An
         * empty password makes every lookup fail with no credentials.
         */
        @Override public boolean containsKey(final Object o) { return fPassword.get().length > 0; }
        @Override public Erasable get(final Object o) { return fPassword; }
    }
}
