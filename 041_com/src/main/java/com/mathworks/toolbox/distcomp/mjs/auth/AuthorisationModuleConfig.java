package com.mathworks.toolbox.distcomp.mjs.auth;

import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.CredentialConsumerConfig;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.CredentialStoreFactory;
import com.mathworks.toolbox.distcomp.mjs.auth.modules.CryptoModuleProvider;
import com.mathworks.toolbox.distcomp.mjs.auth.modules.DatabaseDigestAlgorithm;
import com.mathworks.toolbox.distcomp.mjs.storage.StorageFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Class to encapsulate all the information about how an authorisation module
 * should behave.
 *
 */
public class AuthorisationModuleConfig {

    /** Current security level */
    private int fSecurityLevel;

    /** Whether the client is allowed to cache passwords */
    private boolean fAllowClientPasswordCache;

    /** Job manager name */
    private final String fJobManagerName;

    /** Job manager hostname */
    private final String fJobManagerHostname;

    /* Crypto providers/modules */
    private final CryptoModuleProvider fTransferCryptoModuleProvider;
    /**
     * Used for data going to and from storage. It is kept separate from the transfer provider,
     * which handles traffic to and from the client.
     */
    private final CryptoModule fStorageCryptoModule;
    /**
     * Serializable hasher that is passed on in the credential consumer config. It hashes an
     * assumed user password on the client.
     */
    private final CryptoModule.Hasher fClientHasher;

    /** The digest chain used by the server when working with hashed passwords */
    private final List<DatabaseDigestAlgorithm> fDigestChain;

    /** The storage factory */
    private final StorageFactory fStorageFactory;

    /** The administrator user */
    private final UserIdentity fAdminUserIdentity;

    /** The list of allowed users */
    private final AllowedUserList fAllowedUsers;

    /** The algorithm being used to store passwords in the database */
    private final DatabaseDigestAlgorithm fDatabaseDigestAlgorithm;

    /** The number of bytes to use for salt when hashing passwords for database storage */
    private final int fDatabaseDigestSaltLength;

    /** The config to be used by the credentials checker in this module */
    private final CredentialsCheckerConfig fCredentialsCheckerConfig;

    /**
     * Constructor to create an authorisation module config.
     *
     * @param securityLevel current security level
     * @param allowClientPasswordCache whether the client is allowed to cache passwords
     * @param jobManagerName job manager name
     * @param jobManagerHostname job manager hostname
     * @param transferCryptoModuleProvider crypto module for use for transferring data to/from client
     * @param storageCryptoModule crypto module for use for transferring data to/from storage
     * @param clientHasher the hasher to be used to to create a hash from an assumed user password on the client
     * @param digestChain the chain used to hash the user password on the server side (usually for second level hash)
     * @param storageFactory the storage factory
     * @param adminUserIdentity the admin user
     * @param allowedUsers the list of allowed users
     * @param databaseDigestAlgorithm the algorithm being used to store passwords in the database
     * @param databaseDigestSaltLength the number of bytes to use for salt when hashing passwords for database storage
     * @param credentialsCheckerConfig the config used to setup the credentials checker
     */
    public AuthorisationModuleConfig(final int securityLevel,
                                     final boolean allowClientPasswordCache,
                                     final String jobManagerName,
                                     final String jobManagerHostname,
                                     final CryptoModuleProvider transferCryptoModuleProvider,
                                     final CryptoModule storageCryptoModule,
                                     final CryptoModule.Hasher clientHasher,
                                     final List<DatabaseDigestAlgorithm> digestChain,
                                     final StorageFactory storageFactory,
                                     final UserIdentity adminUserIdentity,
                                     final AllowedUserList allowedUsers,
                                     final DatabaseDigestAlgorithm databaseDigestAlgorithm,
                                     final int databaseDigestSaltLength,
                                     final CredentialsCheckerConfig credentialsCheckerConfig) {
        // Only the security level and the password-cache flag are non-final. Each factory method
        // reads them at call time, so a setter affects only configs and factories created
        // afterwards.
        fSecurityLevel                            = securityLevel;
        fAllowClientPasswordCache                 = allowClientPasswordCache;
        fJobManagerName                           = jobManagerName;
        fJobManagerHostname                       = jobManagerHostname;
        fTransferCryptoModuleProvider             = transferCryptoModuleProvider;
        fStorageCryptoModule                      = storageCryptoModule;
        // Copied so that later changes to the caller's list have no effect here; a null list
        // throws NullPointerException.
        fDigestChain                              = new ArrayList<DatabaseDigestAlgorithm>(digestChain);
        fClientHasher                             = clientHasher;
        fStorageFactory                           = storageFactory;
        fAdminUserIdentity                        = adminUserIdentity;
        // Stored by reference, not copied, unlike the digest chain.
        fAllowedUsers                             = allowedUsers;
        fDatabaseDigestAlgorithm                  = databaseDigestAlgorithm;
        fDatabaseDigestSaltLength                 = databaseDigestSaltLength;
        // Must not be null, because requiresSystemUser and createCredentialConsumerConfig
        // dereference it.
        fCredentialsCheckerConfig                 = credentialsCheckerConfig;
    }

    /**
     * @return the current security level
     */
    public int getSecurityLevel() {
        return fSecurityLevel;
    }

    /**
     * The value is not checked here; it is stored as given.
     */
    public void setSecurityLevel(int securityLevel) {
        fSecurityLevel = securityLevel;
    }

    /**
     * @param allowClientPasswordCache whether clients are allowed to cache password
     */
    public void setAllowClientPasswordCache(boolean allowClientPasswordCache) {
        fAllowClientPasswordCache = allowClientPasswordCache;
    }

    /**
     * @return the crypto provider for use wwhen sending information to/from the client
     */
    public CryptoModuleProvider getTransferCryptoModule() {
        return fTransferCryptoModuleProvider;
    }

    /**
     * @return the crypto module for use with the persistence layer
     */
    public CryptoModule getStorageCryptoModule() {
        return fStorageCryptoModule;
    }

    /**
     * @return immutable list of the digest chain
     */
    public List<DatabaseDigestAlgorithm> getDigestChain() {
        // Read-only view over the private copy, which is never modified after construction.
        return Collections.unmodifiableList(fDigestChain);
    }

    /**
     * @return the algorithm used to store passwords in the database
     */
    public DatabaseDigestAlgorithm getDatabaseDigestAlgorithm() {
        return fDatabaseDigestAlgorithm;
    }

    /**
     * @return the number of bytes used for salt when hashing passwords for database storage
     */
    public int getDatabaseDigestSaltLength() {
        return fDatabaseDigestSaltLength;
    }

    /**
     * @return the storage factory for this authorisation module
     */
    public StorageFactory getStorageFactory() {
        return fStorageFactory;
    }

    /**
     * @return the MJS's admin user identity
     */
    public UserIdentity getAdminUserIdentity() {
        return fAdminUserIdentity;
    }

    /**
     * @return the list of allowed users
     */
    public AllowedUserList getAllowedUsers() {
        return fAllowedUsers;
    }

    /**
     * @return whether this config will result in an authentication module
     * requiring a system user
     */
    public boolean requiresSystemUser() {
        // Either condition is enough. For example, a level that is not run-as-user still needs a
        // system user when LDAP is enabled.
        return SecurityModuleProvider.isRunAsUser(fSecurityLevel) ||
                fCredentialsCheckerConfig.requiresSystemUser();
    }

    /**
     * @return a config for the credential consumer given this authorisation
     * module's config
     */
    public CredentialConsumerConfig createCredentialConsumerConfig() {
        // Values are captured as they stand now, including the computed requiresSystemUser. The
        // argument order must match the CredentialConsumerConfig constructor.
        return new CredentialConsumerConfig(
                fClientHasher,
                fAllowClientPasswordCache,
                fSecurityLevel,
                requiresSystemUser(),
                fCredentialsCheckerConfig.verifiesSystemCredentials(),
                fJobManagerName,
                fJobManagerHostname,
                fAdminUserIdentity);
    }

    /**
     * @return the config used to setup the credentials checker
     */
    public CredentialsCheckerConfig getCredentialsCheckerConfig() {
        return fCredentialsCheckerConfig;
    }

    /**
     * @return a new credential store factory based on this authorisation
     * module's config
     */
    public CredentialStoreFactory createCredentialStoreFactory() {
        // A new factory on each call, using the current cache flag.
        return new CredentialStoreFactory(fAllowClientPasswordCache);
    }
}
