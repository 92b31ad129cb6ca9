package com.mathworks.toolbox.distcomp.mjs.auth;

import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.CredentialConsumerConfig;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.CredentialStoreFactory;
import com.mathworks.toolbox.distcomp.mjs.storage.StorageFactory;

/**
 * A class which holds the configuration for an AuthorisationModule. It can also create the configuration for
 * a credential consumer and a credential store factory.
 * 
 */
public class AuthorisationModuleConfig
{
  /**
   * This can change after construction. A consumer config that was already created keeps the value
   * it was given.
   */
  private int fSecurityLevel;
  /**
   * This is fixed at construction and has no setter.
   */
  private final boolean fAllowGlobalPasswordlessLogon;
  /**
   * This has no getter. It is read only when createCredentialConsumerConfig or
   * createCredentialStoreFactory is called, so a later change does not affect objects already
   * created.
   */
  private boolean fAllowClientPasswordCache;
  private final String fJobManagerName;
  private final String fJobManagerHostname;
  private final CryptoModule fTransferCryptoModule;
  private final CryptoModule fStorageCryptoModule;
  private final CryptoModule.Hasher fHasher;
  private final StorageFactory fStorageFactory;
  /**
   * The admin identity and the allowed-user list may be the same objects held by other modules, so
   * they are never changed here.
   */
  private final UserIdentity fAdminUserIdentity;
  private final AllowedUserList fAllowedUsers;

  /**
   * Creates an AuthorisationModuleConfig with the specified details
   * @param securityLevel the security level of the module
   * @param allowGlobalPasswordlessLogon whether callers may pass in a global (null) passwordless credential
   * @param allowClientPasswordCache whether client-side code may cache passwords
   * @param jobManagerName the name of the calling job manager
   * @param jobManagerHostname the hostname of the calling job manager
   * @param transferCryptoModule the transfer crypto module
   * @param storageCryptoModule the storage crypto module
   * @param hasher The hasher to use for converting credentials to a consistent hash.
   * @param storageFactory the factory to use for creating credential storage objects.
   * @param adminUserIdentity The name of the admin user to use for the manager.
   * @param allowedUsers The list of allowed users for the manager.
   */
  public AuthorisationModuleConfig(int securityLevel, 
                                   boolean allowGlobalPasswordlessLogon,
                                   boolean allowClientPasswordCache,
                                   String jobManagerName,
                                   String jobManagerHostname, 
                                   CryptoModule transferCryptoModule,
                                   CryptoModule storageCryptoModule,
                                   CryptoModule.Hasher hasher, 
                                   StorageFactory storageFactory,
                                   UserIdentity adminUserIdentity,
                                   AllowedUserList allowedUsers)
  {
    fSecurityLevel = securityLevel;
    fAllowGlobalPasswordlessLogon = allowGlobalPasswordlessLogon;
    fAllowClientPasswordCache     = allowClientPasswordCache;
    fJobManagerName = jobManagerName;
    fJobManagerHostname = jobManagerHostname;
    fTransferCryptoModule = transferCryptoModule;
    fStorageCryptoModule = storageCryptoModule;
    fHasher = hasher;
    fStorageFactory = storageFactory;
    fAdminUserIdentity = adminUserIdentity;
    fAllowedUsers = allowedUsers;
  }

  /**
   * @return the on-the-wire security level 
   */
  public int getSecurityLevel()
  {
    return fSecurityLevel;
  }
  
  /** @param securityLevel the on-the-wire security level */
  public void setSecurityLevel(int securityLevel)
  {
    fSecurityLevel = securityLevel;
  }

  /**
   * @return whether to allow passwordless product-level logons 
   */
  public boolean allowGlobalPasswordlessLogon()
  {
    return fAllowGlobalPasswordlessLogon;
  }
  
  /** @param allowClientPasswordCache whether client-side code may cache passwords */
  public void setAllowClientPasswordCache(boolean allowClientPasswordCache)
  {
    fAllowClientPasswordCache = allowClientPasswordCache;
  }
  
  /**
   * @return the crypto module for encrypting communications between client and server 
   */
  public CryptoModule getTransferCryptoModule()
  {
    return fTransferCryptoModule;
  }
  
  /**
   * @return the crypto module for encrypting stored information 
   */
  public CryptoModule getStorageCryptoModule()
  {
    return fStorageCryptoModule;
  }
  
  /**
   * @return the hasher for converting credentials to a consistent hash.
   */
  public CryptoModule.Hasher getHasher()
  {
    return fHasher;
  }

  /**
   * @return The storage factory for this module.
   */
  public StorageFactory getStorageFactory()
  {
    return fStorageFactory;
  }

  /**
   * @return the user identity of the admin user. This may be shared by multiple authorisation modules.
   */
  public UserIdentity getAdminUserIdentity()
  {
    return fAdminUserIdentity;
  }

  /**
   * @return the allowed users of this module. This may be shared by multiple authorisation modules.
   */
  public AllowedUserList getAllowedUsers()
  {
    return fAllowedUsers;
  }
  
  /**
   * Create a credential consumer configuration from this authorisation module configuration.
   * @return the newly created consumer configuration
   */
  public CredentialConsumerConfig createCredentialConsumerConfig()
  {
    // The consumer config receives the current values. Later calls to setSecurityLevel or
    // setAllowClientPasswordCache do not update it.
    return new CredentialConsumerConfig(fHasher, fAllowClientPasswordCache, fSecurityLevel,
        fJobManagerName, fJobManagerHostname, fAdminUserIdentity);
  }
  
  /**
   * @return a new credential store factory configuration created from this module configuration
   */
  public CredentialStoreFactory createCredentialStoreFactory()
  {
    // Each call returns a new factory that holds the cache flag as it is at the time of the call.
    return new CredentialStoreFactory(fAllowClientPasswordCache);
  }
}
