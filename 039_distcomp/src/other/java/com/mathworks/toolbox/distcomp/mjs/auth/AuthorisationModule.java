package com.mathworks.toolbox.distcomp.mjs.auth;

import com.mathworks.toolbox.distcomp.mjs.auth.credentials.CredentialCreationException;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserCredentials;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.CredentialProviderLocal;
import com.mathworks.toolbox.distcomp.mjs.storage.CredentialStorageException;
import com.mathworks.toolbox.distcomp.mjs.storage.CredentialsNotFoundException;
import com.mathworks.toolbox.distcomp.mjs.storage.StorageException;

import java.util.List;

/**
 * An interface which encapsulates methods for checking a user's credentials and managing users.
 */
public interface AuthorisationModule
{
  /**
   * Check a client's credentials.
   * @param userIdentity The user
   * @param allowedUsers a list of users which the calling job manager deems to be allowed to use it. 
   * @param credentialProvider a credential provider for providing credentials
   * @throws AuthorisationFailedException thrown if the method call failed authorisation for some reason
   * @throws CredentialStorageException CredentialStorageException
   */
  public void checkCredentials(UserIdentity userIdentity,
                               List<UserIdentity> allowedUsers,
                               CredentialProviderLocal credentialProvider)
                      throws AuthorisationFailedException, CredentialStorageException;
  
  /**
   * check the credentials. Only the user itself or the admin user asking for some method is permitted.
   * 
   * @param userIdentity The user
   * @param credentialProvider a credential provider for providing credentials
   * @throws AuthorisationFailedException thrown if the method call failed authorisation for some reason
   * @throws CredentialStorageException CredentialStorageException
   */
  public void checkCredentialsUserOnly(UserIdentity userIdentity, CredentialProviderLocal credentialProvider)
      throws AuthorisationFailedException, CredentialStorageException;
  
  /**
   * check the credentials. Only the admin user asking for some method is permitted.
   * @param credentialProvider a credential provider for providing credentials
   * @throws AuthorisationFailedException thrown if the method call failed authorisation for some reason
   * @throws CredentialStorageException CredentialStorageException
   */
  public void checkCredentialsAdminOnly(CredentialProviderLocal credentialProvider)
      throws AuthorisationFailedException, CredentialStorageException;
  
  /**
   * Obtain a user's credentials. This should <b>only</b> be called after a successful check has been made (ie
   * either {@link AuthorisationModule#checkCredentials(UserIdentity, List, CredentialProviderLocal)} or
   * {@link AuthorisationModule#checkCredentialsUserOnly(UserIdentity, CredentialProviderLocal)}.
   * @param userIdentity the user's identity
   * @return the user's credentials
   * @throws CredentialCreationException an exception if the credentials cannot be created
   * @throws CredentialStorageException CredentialStorageException
   * @throws CredentialsNotFoundException CredentialsNotFoundException
   */
  public UserCredentials getCredentials(UserIdentity userIdentity)
      throws CredentialCreationException, CredentialStorageException, CredentialsNotFoundException;
  
  /**
   * Determine whether a user with the given identity exists.
   * @param userIdentity The user being tested.
   * @return true iff the user exists
   * @throws CredentialStorageException CredentialStorageException
   */
  public boolean userExists(UserIdentity userIdentity) throws CredentialStorageException;
  
  /**
   * @param userIdentity the added identity
   * @param credentialProvider the credentials to add
   * @throws AuthorisationFailedException thrown if a user with the said identity already exists, or the method
   * call failed authorisation for some reason
   * @throws CredentialStorageException CredentialStorageException
   */
  public void addNewUser(UserIdentity userIdentity, CredentialProviderLocal credentialProvider)
                      throws AuthorisationFailedException, CredentialStorageException;

  /**
   * @param userIdentity the added identity
   * @param credentialProvider the credentials to add
   * @throws AuthorisationFailedException thrown if a user with the said identity already exists, or the method
   * call failed authorisation for some reason
   * @throws CredentialStorageException CredentialStorageException
   */
  public void addAdminUser(UserIdentity userIdentity, CredentialProviderLocal credentialProvider)
      throws AuthorisationFailedException, CredentialStorageException;
   
  /**
   * @param userIdentity the identity whose credentials are changed
   * @param oldCredentials the current credentials
   * @param newCredentials the new credentials
   * @throws AuthorisationFailedException thrown if the method call failed authorisation for some reason
   * @throws CredentialStorageException CredentialStorageException
   */
  public void changeCredentialsOfExistingUser(UserIdentity userIdentity, 
                                              CredentialProviderLocal oldCredentials,
                                              CredentialProviderLocal newCredentials)
                      throws AuthorisationFailedException, CredentialStorageException;
  
  /**
   * Return the remote interface which this component implements.
   * @return the remote interface for auth checking remotely
   */
  public RemoteAuthorisationModule getRemoteAuthorisationModule();
  
  /**
   * Close off the module and safely shutdown any resources locally held. This will prevent any further
   * operations on this module.
   * @throws StorageException thrown if the resources cannot be closed cleanly
   */
  public void close() throws StorageException;
}
