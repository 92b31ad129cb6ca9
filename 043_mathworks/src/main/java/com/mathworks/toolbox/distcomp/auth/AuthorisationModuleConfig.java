package com.mathworks.toolbox.distcomp.auth;

import com.mathworks.toolbox.distcomp.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.auth.credentials.consumer.CredentialConsumerConfig;
import com.mathworks.toolbox.distcomp.auth.credentials.store.CredentialStoreFactory;
import com.mathworks.toolbox.distcomp.storage.CredentialStorage;
import com.mathworks.toolbox.distcomp.mjs.auth.AllowedUserList;

/**
 *
 * A POJO which stores the configuration used by the authentication modules.
 */
public class AuthorisationModuleConfig {
    
    /**
     * The security level and the client password cache flag have setters; the other fields are
     * fixed at construction.
     */
    private int fSecurityLevel;
    private final boolean fAllowGlobalPasswordlessLogon;
    private boolean fAllowClientPasswordCache;
    private final String fJobManagerName;
    private final String fJobManagerHostname;
    private final CryptoModule fCryptoModule;
    private final TrustModule fTrustModule;
    private final CredentialStorage fCredentialStorage;
    private final UserIdentity fAdminUserIdentity;
    private final AllowedUserList fAllowedUsers;
    
    /**
     * Constructor.
     * @param securityLevel - the security level of this config.
     * @param allowGlobalPasswordlessLogon - whether global passwordless logon may be used.
     * @param allowClientPasswordCache - whether the client password cache may be used.
     * @param jobManagerName - the name of the jobmanager.
     * @param jobManagerHostname - the hostname where the jobmanager is running.
     * @param cryptoModule - provides the interfaces for encrypting or hashing of sensitive data.
     * @param trustModule - provides the interface for deciding if a user is trusted.
     * @param credentialStorage - provides access to the stored credentials.
     * @param adminUserIdentity - the cluster administrator.
     * @param allowedUserList - a list of allowed trustees.
     */
    public AuthorisationModuleConfig(int securityLevel, boolean allowGlobalPasswordlessLogon,
                                     boolean allowClientPasswordCache, String jobManagerName,
                                     String jobManagerHostname, final CryptoModule cryptoModule,
                                     final TrustModule trustModule, final CredentialStorage credentialStorage,
                                     final UserIdentity adminUserIdentity, final AllowedUserList allowedUserList) {
        // Arguments are stored as given, without null checks. createCredentialConsumerConfig
        // dereferences the crypto module, so that must be non-null before it is called.
        fSecurityLevel = securityLevel;
        fAllowGlobalPasswordlessLogon = allowGlobalPasswordlessLogon;
        fAllowClientPasswordCache = allowClientPasswordCache;
        fJobManagerName = jobManagerName;
        fJobManagerHostname = jobManagerHostname;
        fCryptoModule = cryptoModule;
        fTrustModule = trustModule;
        fCredentialStorage = credentialStorage;
        fAdminUserIdentity = adminUserIdentity;
        fAllowedUsers = allowedUserList;
    }

    public int getSecurityLevel() {
        return fSecurityLevel;
    }

    public void setSecurityLevel(int securityLevel) {
        fSecurityLevel = securityLevel;
    }

    /**
     * Fixed at construction, unlike the client password cache flag below.
     */
    public boolean allowGlobalPasswordlessLogon() {
        return fAllowGlobalPasswordlessLogon;
    }

    /**
     * There is no getter for this flag; only the two factory methods below read it.
     */
    public void setAllowClientPasswordCache(boolean allowClientPasswordCache) {
        fAllowClientPasswordCache = allowClientPasswordCache;
    }

    public CryptoModule getCryptoModule() {
        return fCryptoModule;
    }

    public TrustModule getTrustModule() {
        return fTrustModule;
    }

    public CredentialStorage getCredentialStorage() {
        return fCredentialStorage;
    }

    public UserIdentity getAdminUserIdentity() {
        return fAdminUserIdentity;
    }

    public AllowedUserList getAllowedUsers() {
        return fAllowedUsers;
    }

    /**
     * Create an instance of CredentialConsumerConfig from this config.
     */
    public CredentialConsumerConfig createCredentialConsumerConfig() {
        // Only the hasher is taken from the crypto module. The values are read at call time, so
        // later setter calls do not reach a config that already exists.
        return new CredentialConsumerConfig(fCryptoModule.getHasher(),
                                            this.fAllowClientPasswordCache,
                                            this.fSecurityLevel,
                                            this.fJobManagerName,
                                            this.fJobManagerHostname,
                                            this.fAdminUserIdentity);
    }
    
    /**
     * The store factory receives only the client password cache flag, read when this is called.
     */
    public CredentialStoreFactory createCredentialStoreFactory() {
        return new CredentialStoreFactory(fAllowClientPasswordCache);
    }
}
