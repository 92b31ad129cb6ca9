package com.mathworks.toolbox.distcomp.mjs.auth;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.AuthenticationToken;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.Credentials;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.CredentialProviderImpl;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.CredentialProviderLocal;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.CredentialStore;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.MultiUserCredentialStore;
import com.mathworks.toolbox.distcomp.mjs.service.Exporter;
import com.mathworks.toolbox.distcomp.mjs.service.ExporterFactory;

import java.rmi.RemoteException;

/**
 * Class encapsulating the invocation of a method or methods that require authorisation and which should be made
 * as a given user.
 * 
 * Concrete subclasses should only specify the minimum information required for actually invoking the method.
 * A credential provider may be created with the {@link #makeCredentialProvider()} method.
 * 
 * @param <T> The type returned by the remote call
 */
public abstract class AbstractInvocationWithAuth<T>
{
  /**
   * This stays null until setCredentialProvider is called. makeCredentialProvider does not fill
   * it.
   */
  private CredentialProviderLocal fCredentialProvider;
  private UserIdentity fUserIdentity;
  private boolean fInteractive;
  /**
   * This must be set before makeCredentialProvider is called. It is only checked by an assert, so
   * with assertions disabled a missing factory shows up as a NullPointerException at
   * createExporter.
   */
  private ExporterFactory fExporterFactory;
  
  /**
   * Create a default instance with certain fields set
   * @param userIdentity the user attempting to use this module
   */
  public AbstractInvocationWithAuth(UserIdentity userIdentity)
  {
    // Null is rejected here, so getUserIdentity never returns null.
    if(userIdentity == null)
    {
      throw new NullPointerException("User identity must not be null");
    }
    
    // There is no setter, so the identity is fixed for the life of the invocation.
    fUserIdentity = userIdentity;
    // Invocations are interactive unless setInteractive(false) is called.
    fInteractive = true;
  }
  
  /**
   * Get the credential provider associated with the module, or null if none has been set.
   * @return the credential provider
   */
  public CredentialProviderLocal getCredentialProvider()
  {
    return fCredentialProvider;
  }
  
  /**
   * Set the credential provider to be used.  
   * 
   * @param credentialProvider the credential provider.
   */
  public void setCredentialProvider(CredentialProviderLocal credentialProvider)
  {
    fCredentialProvider = credentialProvider;
  }
  
  /**
   * Get the userIdentity as supplied on construction
   * @return the user identity
   */
  public UserIdentity getUserIdentity()
  {
    return fUserIdentity;
  }
  
  /**
   * Get the interactive status
   * @return the interactive status
   * @see #setInteractive(boolean)
   */
  public boolean isInteractive()
  {
    return fInteractive;
  }
  
  /**
   * Set the interactive status of the auth module. Interactive modules may require the user to re-enter
   * information.
   * Default is true.
   * @param interactive the interactive status
   */
  public void setInteractive(boolean interactive)
  {
    fInteractive = interactive;
  }
 
  /**
   * Set the exporter factory which shall be used for transferring the first credential 
   * provider between the client and the authorisation module.
   * @param exporterFactory the factory used to create the exporter
   */
  public void setExporterFactory(ExporterFactory exporterFactory)
  {
    fExporterFactory = exporterFactory;
  }
  
  /**
   * Perform the invocation with the supplied authorisation module.
   * 
   * @param store an on-the-client credential store where the client can store client-specific credentials 
   * @param authorisationModule the authorisation module which the user has permission to use
   * @return the returned value
   * @throws AuthorisationFailedException thrown if the credentials are rejected by the server
   * @throws RemoteException thrown if a remote exception occurs
   * @throws MJSException in case of any other problem
   * @see #invoke()
   */
  public abstract T makeInvocation(CredentialStore<AuthenticationToken> store,
                                   RemoteAuthorisationModule authorisationModule) 
                                       throws AuthorisationFailedException, RemoteException, MJSException;
  
  /**
   * @return the result from the invocation
   * @throws RemoteException thrown if a remote exception occurs
   * @throws MJSException in case of any problem
   */
  public abstract T invoke() throws RemoteException, MJSException;
  
  /**
   * Utility method to create an on-the-client credential provider backed by a new multi-user credential store
   * and an exporter from the configured exporter factory.
   * @param <C> the type of credentials to provide
   * @return the created credential provider
   */
  protected final <C extends Credentials> CredentialProviderImpl<C> makeCredentialProvider()
  {
    // This check runs only when assertions are enabled.
    assert fExporterFactory != null : "ExporterFactory has not been set";
    // Each call builds a new store and a new exporter. Nothing is cached on this object.
    MultiUserCredentialStore diskStore = new MultiUserCredentialStore<>();
    Exporter exporter = fExporterFactory.createExporter();
    // The provider is returned, not stored. Call setCredentialProvider if getCredentialProvider
    // should return it.
    return new CredentialProviderImpl<C>(diskStore, exporter);

  }

}
