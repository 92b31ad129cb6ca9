/*
 * Supplies one fixed set of non-transferable credentials and answers only for the user identity
 * they belong to. Any other identity, or a null set, makes getCredentials throw
 * NoCredentialsException, and the crypto module argument is ignored.
 */
package com.mathworks.toolbox.distcomp.auth.credentials.store;

import com.mathworks.toolbox.distcomp.auth.CryptoModule;
import com.mathworks.toolbox.distcomp.auth.credentials.CredentialCreationException;
import com.mathworks.toolbox.distcomp.auth.credentials.NontransferableCredentials;
import com.mathworks.toolbox.distcomp.auth.credentials.UserIdentity;

public class SimpleCredentialProvider implements CredentialProviderLocal {
   private transient NontransferableCredentials fCredentials = null;

   public SimpleCredentialProvider(NontransferableCredentials aCredentials) throws CredentialCreationException {
      fCredentials = aCredentials;
   }

   public NontransferableCredentials getCredentials(UserIdentity identity, CryptoModule unused) throws NoCredentialsException {
      // equals is called on the requested identity, so that identity must be non-null.
      if (fCredentials != null && identity.equals(fCredentials.getUserIdentity())) {
         return fCredentials;
      } else {
         throw new NoCredentialsException(identity);
      }
   }
}
