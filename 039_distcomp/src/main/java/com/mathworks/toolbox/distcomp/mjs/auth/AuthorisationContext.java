package com.mathworks.toolbox.distcomp.mjs.auth;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserIdentity;

import java.rmi.RemoteException;

/**
 * A component which holds the user currently logged into it, and allows other components to use the credentials
 * of one user.
 */
public interface AuthorisationContext
{
  /**
   * Invoke some module with some authorisation. The invocation includes the user identity and an authorisation
   * module to use.
   * @param <T> the type returned by the invocation
   * @param invocation the invocation to perform
   * @return the value returned by the invocation
   * @throws RemoteException if some remote exception occurs
   * @throws MJSException in case of any problem
   */
  public <T> T invokeWithAuth(AbstractInvocationWithAuth<T> invocation) throws RemoteException, MJSException;
  
  /**
   * @return the current user logged into this context
   */
  public UserIdentity getCurrentUser();
}
