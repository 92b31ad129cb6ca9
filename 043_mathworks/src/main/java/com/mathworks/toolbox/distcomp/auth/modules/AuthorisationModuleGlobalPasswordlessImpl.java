package com.mathworks.toolbox.distcomp.auth.modules;

import com.mathworks.toolbox.distcomp.auth.AuthorisationModuleConfig;
import com.mathworks.toolbox.distcomp.auth.Erasable;
import com.mathworks.toolbox.distcomp.auth.InvalidPasswordException;
import com.mathworks.toolbox.distcomp.auth.RemoteAuthorisationModule;
import com.mathworks.toolbox.distcomp.auth.credentials.AuthenticationToken;
import com.mathworks.toolbox.distcomp.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.auth.credentials.consumer.CredentialConsumerConfig;
import com.mathworks.toolbox.distcomp.auth.credentials.consumer.CurrentTokenReturn;
import com.mathworks.toolbox.distcomp.auth.credentials.consumer.NoCredentialsEnteredException;
import com.mathworks.toolbox.distcomp.auth.credentials.consumer.model.RememberChoice;
import com.mathworks.toolbox.distcomp.auth.credentials.store.CredentialStoreFactory;

/**
 * A global authorisation module implementation that allows system processes to
 * be trusted passwordlessly without any prior interaction between processes.
 *
 */
public final class AuthorisationModuleGlobalPasswordlessImpl extends AuthorisationModuleWithPasswordImpl {

    /**
     * Creates a new instance.
     * @param config the configuration to apply to this authorisation module
     */
    public AuthorisationModuleGlobalPasswordlessImpl(final AuthorisationModuleConfig config) {
        super(config);
    }

    /**
     * Accepts the system token without comparison; all other tokens are checked as usual.
     */
    @Override
    protected void checkTokens(final AuthenticationToken aSource,
                               final AuthenticationToken aDest ) throws InvalidPasswordException {
        if (!(aDest.getUserIdentity().equals(UserIdentity.createDefaultUserIdentity())
                && aDest.equals(AuthorisationModuleGlobalPasswordlessImpl.createSystemToken(aDest.getUserIdentity())))) {
            super.checkTokens(aSource, aDest);
        }
    }

    /**
     * {@inheritDoc}
     * <p>
     * Returns a remote authorisation module that supplies the system token for the default user.
     */
    @Override
    public RemoteAuthorisationModule getRemoteAuthorisationModule() {
        return new RemoteAMGlobalPasswordlessImpl(fConsumerConfig, fStoreFactory);
    }


    /**
     * Implementation of the RemoteAuthorisationModule API which returns the system token
     * instead of prompting for a password for system processes.
     *
     */
    private static class RemoteAMGlobalPasswordlessImpl extends RemoteAMWithPasswordImpl {

        private static final long serialVersionUID = -5652964258270283283L;

        /**
         * Creates a new passwordless programmatic authorisation module.
         * @param aConsumerConfig credential consumer configuration
         * @param aStoreFactory credential store factory
         */
        public RemoteAMGlobalPasswordlessImpl(final CredentialConsumerConfig aConsumerConfig, final CredentialStoreFactory aStoreFactory) {
            super(aConsumerConfig, aStoreFactory);
        }

        /**
         * Checks whether the user is the default user and returns the system token for the session if so.
         */
        @Override
        public CurrentTokenReturn promptForCurrentPassword(final UserIdentity aUserIdentity, final Throwable aReason)
                throws DialogUnavailableException, NoCredentialsEnteredException {
            if (aUserIdentity.equals(UserIdentity.createDefaultUserIdentity())) {
                return new CurrentTokenReturn(AuthorisationModuleGlobalPasswordlessImpl.createSystemToken(aUserIdentity), RememberChoice.SESSION );
            } else {
                return super.promptForCurrentPassword(aUserIdentity, aReason);
            }
        }
    }


    /**
     * Creates the authentication token used for system processes.
     *
     * @param aUserIdentity my system's user name
     * @return a passwordless authentication token for the system
     */
    private static AuthenticationToken createSystemToken(final UserIdentity aUserIdentity) {
        Erasable password = new Erasable("some random password".getBytes());
        return new AuthenticationToken(aUserIdentity, password);
    }
}
