/*
 * Authorisation failure raised when no credentials are held for a user identity; it carries the
 * NoCredentials error code and passes that identity as its message's only argument.
 */
package com.mathworks.toolbox.distcomp.auth.credentials.store;

import com.mathworks.toolbox.distcomp.auth.AuthErrorCode;
import com.mathworks.toolbox.distcomp.auth.AuthorisationFailedException;
import com.mathworks.toolbox.distcomp.auth.credentials.UserIdentity;

public final class NoCredentialsException extends AuthorisationFailedException {
   public NoCredentialsException(UserIdentity identity) {
      super(AuthErrorCode.NoCredentials, identity);
   }

   protected Object[] getMessageArguments() {
      return new Object[]{this.getUserIdentity()};
   }
}
