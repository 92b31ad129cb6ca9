package com.mathworks.toolbox.distcomp.auth;

import com.mathworks.toolbox.distcomp.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.auth.credentials.consumer.CredentialConsumerConfig;
import com.mathworks.toolbox.distcomp.auth.credentials.store.CredentialStoreFactory;
import com.mathworks.toolbox.distcomp.storage.CredentialStorage;

/**
 * Represents the configuration of the authorisation module.
 *
 */
public class AuthorisationModuleConfig {
    
    /** Security level of the cluster.*/
    private int fSecurityLevel;
    /** allows for global MJS level logon.*/
    private final boolean fAllowGlobalPasswordlessLogon;
    /** Allows the clients to cache job passwords on the local machine.*/
    private boolean fAllowClientPasswordCache;
    /** The name of the Job Manager.*/
    private final String fJobManagerName;
    /** The hostname of the Job Manager.*/
    private final String fJobManagerHostname;
    /** The crypto module used to transfer credentials.*/
    private final CryptoModule fTransferCryptoModule;
    /** The crypto module used to store credentials.*/
    private final CryptoModule fStorageCryptoModule;
    /** the hasher used to authenticate users.*/
    private final CryptoModule.Hasher fHasher;
    /** The places to store credentials.*/
    private final CredentialStorage fCredentialStorage;
    /** The administrator of the cluster.*/
    private final UserIdentity fAdminUserIdentity;
    /** The users allowed in the cluster.*/
    private final AllowedUserList fAllowedUsers;

    /**
     * Creates a configuration of the authorisation module.
     * 
     * @param securityLevel Security level of the cluster.
     * @param allowGlobalPasswordlessLogon allows for global MJS level logon.
     * @param allowClientPasswordCache Allows the clients to cache job passwords on the local machine.
     * @param jobManagerName The name of the Job Manager.
     * @param jobManagerHostname The hostname of the Job Manager.
     * @param transferCryptoModule The crypto module used to transfer credentials.
     * @param storageCryptoModule The crypto module used to store credentials.
     * @param hasher the hasher used to authenticate users.
     * @param credentialStorage The places to store credentials.
     * @param adminUserIdentity The administrator of the cluster.
     * @param allowedUsers The users allowed in the cluster.
     */
    public AuthorisationModuleConfig(int securityLevel,
                                     boolean allowGlobalPasswordlessLogon, boolean allowClientPasswordCache,
                                     String jobManagerName, String jobManagerHostname, CryptoModule transferCryptoModule,
                                     CryptoModule storageCryptoModule, CryptoModule.Hasher hasher, CredentialStorage credentialStorage,
                                     UserIdentity adminUserIdentity, AllowedUserList allowedUsers) {
        // The level is stored as given, with no range check;
        // SecurityModuleProvider.createAuthorisationModule clamps it to 0..3 and writes it back
        // through setSecurityLevel.
        fSecurityLevel = securityLevel;
        fAllowGlobalPasswordlessLogon = allowGlobalPasswordlessLogon;
        // The security level and the client password cache flag are the only non-final fields, so
        // only these two can change after construction.
        fAllowClientPasswordCache = allowClientPasswordCache;
        fJobManagerName = jobManagerName;
        fJobManagerHostname = jobManagerHostname;
        fTransferCryptoModule = transferCryptoModule;
        fStorageCryptoModule = storageCryptoModule;
        fHasher = hasher;
        fCredentialStorage = credentialStorage;
        fAdminUserIdentity = adminUserIdentity;
        fAllowedUsers = allowedUsers;
    }

    /**
     * Returns the cluster security level.
     * @return the cluster security level.
     */
    public int getSecurityLevel() {
        return fSecurityLevel;
    }
    
    /**
     * Sets the cluster security level.
     * @param newLevel the new cluster security level.
     */
    public void setSecurityLevel(int newLevel) {
        // Any value is accepted and used as-is by createCredentialConsumerConfig, so an
        // out-of-range level set here reaches consumer configs unless createAuthorisationModule
        // clamps it again.
        fSecurityLevel = newLevel;
    }

    /**
     * Returns true if passwordless logons allowed at a global level.
     * @return true if passwordless logons allowed at a global level.
     */
    public boolean allowGlobalPasswordlessLogon() {
        return fAllowGlobalPasswordlessLogon;
    }

    /**
     * Sets whether clients passwords can be cached locally on machine.
     * @param b if clients passwords can be cached locally on machine.
     */
    public void setAllowClientPasswordCache(boolean b) {
        // This affects only configs and factories created after the call; ones already built
        // received the old boolean by value.
        fAllowClientPasswordCache = b;
    }

    /**
     * Gets the crypto module used for transferring credentials.
     * @return The crypto module used for transferring credentials.
     */
    public CryptoModule getTransferCryptoModule() {
        return fTransferCryptoModule;
    }

    /**
     * Gets the crypto module used for storing credentials.
     * @return The crypto module used for storing credentials.
     */
    public CryptoModule getStorageCryptoModule() {
        return fStorageCryptoModule;
    }
    
    /**
     * Returns the hasher used to hash credentials.
     * @return The hasher used to hash credentials.
     */
    public CryptoModule.Hasher getHasher() {
        return fHasher;
    }

    /**
     * Returns where the credentials are stored.
     * @return The credential storage used.
     */
    public CredentialStorage getCredentialStorage() {
        return fCredentialStorage;
    }

    /**
     * Returns the admin defined by the cluster.
     * @return The admin defined by the cluster.
     */
    public UserIdentity getAdminUserIdentity() {
        return fAdminUserIdentity;
    }
    
    /**
     * Returns the list of allowed users.
     * @return The list of allowed users.
     */
    public AllowedUserList getAllowedUsers() {
        // The held list itself is returned, so changes made through it are seen by this config.
        return fAllowedUsers;
    }

    /**
     * Creates a credential consumer configuration associated with this authorisation module.
     * @return A credential consumer configuration associated with this authorisation module.
     */
    public CredentialConsumerConfig createCredentialConsumerConfig() {
        // Level and cache flag are copied as they stand now. If this is called before
        // createAuthorisationModule clamps the level, a configured level of 5 reaches the consumer
        // as 5 rather than 3.
        return new CredentialConsumerConfig(fHasher, fAllowClientPasswordCache, fSecurityLevel, fJobManagerName, fJobManagerHostname, fAdminUserIdentity);
    }

    /**
     * Creates a credential store factory associated with this authorisation module.
     * @return A credential store factory associated with this authorisation module.
     */
    public CredentialStoreFactory createCredentialStoreFactory() {
        // Only the cache flag is passed; the security level plays no part in the store factory.
        return new CredentialStoreFactory(fAllowClientPasswordCache);
    }
}
