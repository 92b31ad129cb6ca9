package com.mathworks.toolbox.distcomp.auth;

import com.mathworks.toolbox.distcomp.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.auth.credentials.consumer.CredentialConsumerConfig;
import com.mathworks.toolbox.distcomp.auth.credentials.store.CredentialStoreFactory;
import com.mathworks.toolbox.distcomp.storage.CredentialStorage;

/**
 * Class used to configure authorisation modules.
 */
public class AuthorisationModuleConfig {

    /**
     * Not final because SecurityModuleProvider.createAuthorisationModule writes the clamped level
     * (0 to 3) back here.
     */
    private int fSecurityLevel;

    private final boolean fAllowGlobalPasswordlessLogon;

    /**
     * Not final. It is only read when a consumer config or store factory is created, so changing
     * it affects only objects created afterwards.
     */
    private boolean fAllowClientPasswordCache;

    /**
     * The name and hostname have no getters here. They reach only the CredentialConsumerConfig.
     */
    private final String fJobManagerName;

    private final String fJobManagerHostname;

    private final CryptoModule fCryptoModule;

    private final CredentialStorage fCredentialStorage;

    private final UserIdentity fAdminUserIdentity;

    private final AllowedUserList fAllowedUsers;

    /**
     * Standard constructor for the authorisation module configuration
     * information.
     */
    public AuthorisationModuleConfig(int securityLevel, boolean allowGlobalPasswordlessLogon,
            boolean allowClientPasswordCache, String jobManagerName, String jobManagerHostname,
            CryptoModule cryptoModule, CredentialStorage credentialStorage, UserIdentity adminUserIdentity,
            AllowedUserList allowedUsers) {
        fSecurityLevel = securityLevel;
        fAllowGlobalPasswordlessLogon = allowGlobalPasswordlessLogon;
        fAllowClientPasswordCache = allowClientPasswordCache;
        fJobManagerName = jobManagerName;
        fJobManagerHostname = jobManagerHostname;
        fCryptoModule = cryptoModule;
        fCredentialStorage = credentialStorage;
        fAdminUserIdentity = adminUserIdentity;
        fAllowedUsers = allowedUsers;
    }

    /**
     * 
     * @return the int representation of the security level for authorisation.
     */
    public int getSecurityLevel() {
        return fSecurityLevel;
    }

    /**
     * Any int is accepted unchanged. Clamping happens in SecurityModuleProvider, not here.
     */
    public void setSecurityLevel(int securityLevel) {
        fSecurityLevel = securityLevel;
    }

    /**
     * 
     * @return whether a global passwordless logon is allowed for the current
     *         job manager.
     */
    public boolean allowGlobalPasswordlessLogon() {
        return fAllowGlobalPasswordlessLogon;
    }

    public void setAllowClientPasswordCache(boolean allow) {
        fAllowClientPasswordCache = allow;
    }

    /**
     * 
     * @return the instance of the CryptoModule class currently being used.
     */
    public CryptoModule getCryptoModule() {
        return fCryptoModule;
    }

    /**
     * 
     * @return the instance of the CredentialStorage class currently being used.
     */
    public CredentialStorage getCredentialStorage() {
        return fCredentialStorage;
    }

    /**
     * 
     * @return the UserIdentity currently being used as the admin user.
     */
    public UserIdentity getAdminUserIdentity() {
        return fAdminUserIdentity;
    }

    public AllowedUserList getAllowedUsers() {
        return fAllowedUsers;
    }

    /**
     * 
     * @return a new CredentialConsumerConfig instance with the correct
     *         information initialised in it.
     */
    public CredentialConsumerConfig createCredentialConsumerConfig() {
        // Copies the current values. Later calls to setSecurityLevel or
        // setAllowClientPasswordCache do not reach a consumer config that already exists.
        // fCryptoModule must be non-null at this point.
        return new CredentialConsumerConfig(
                fCryptoModule.getHasher(),
                fAllowClientPasswordCache,
                fSecurityLevel,
                fJobManagerName,
                fJobManagerHostname,
                fAdminUserIdentity);
    }

    /**
     * 
     * @return a new CredentialStoreFactory instance configured with the
     *         relevant information.
     */
    public CredentialStoreFactory createCredentialStoreFactory() {
        // Only the password-cache flag is passed on to the store factory.
        return new CredentialStoreFactory(fAllowClientPasswordCache);
    }

}
