package com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer;

import com.mathworks.toolbox.distcomp.mjs.auth.CryptoModule;
import com.mathworks.toolbox.distcomp.mjs.auth.Erasable;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.AuthenticationToken;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.PlainCredentials;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.model.RememberChoice;

import java.util.Map;

/**
 * Code to respond to security credential requests in a non-interactive environment.  This
 * software agent will respond consistently to requests for credentials.
 *
 */
public class AutomatedCredentialConsumer implements CredentialConsumer {
    
    private final CryptoModule.Hasher fHasher;
    private final UserIdentity fAdminIdentity;
    private final Map<UserIdentity, Erasable> fPredefinedPasswordMap;
    private final UserIdentity fDefaultUserIdentity;
    
    /**
     * Constructor.
     * 
     * @param config For accessing the admin username and hasher.
     * @param predefinedPasswordMap Contains the password for authenticating a user.
     * @param defaultUser If not null, the default user to use for self-service operations.
     */
    public AutomatedCredentialConsumer(final CredentialConsumerConfig config,
                                       final Map<UserIdentity, Erasable> predefinedPasswordMap,
                                       final UserIdentity defaultUser) {
        // The hasher and the admin identity are read once here. Later changes to the config are
        // not seen.
        fHasher = config.getHasher();
        fAdminIdentity = config.getAdminUserIdentity();
        fPredefinedPasswordMap = predefinedPasswordMap;
        fDefaultUserIdentity = defaultUser;
    }
    
    @Override
    public CurrentTokenReturn promptForCurrentPassword(final UserIdentity userToAuthenticate,
                                                       final Throwable authFailKnown)
        throws NoCredentialsEnteredException {
        // authFailKnown is ignored. The answer never changes, so a failed attempt yields the same
        // token again.
        final PlainCredentials plainCreds = createPlainCredentials(userToAuthenticate);
        final AuthenticationToken currentToken = plainCreds.createAuthenticationToken(fHasher);
        // Every reply from this consumer asks for the credentials to be remembered always.
        return new CurrentTokenReturn(currentToken, RememberChoice.ALWAYS);
    }

    @Override
    public NewPasswordReturn promptForNewPassword(final UserIdentity identity)
        throws NoCredentialsEnteredException {
        final PlainCredentials plainCreds = createPlainCredentials(identity);
        final AuthenticationToken authToken = plainCreds.createAuthenticationToken(fHasher);
        return new NewPasswordReturn(plainCreds,
                                     authToken,
                                     RememberChoice.ALWAYS);
    }

    @Override
    public ChangePasswordReturn promptForChangePassword(final UserIdentity userToAuthenticate,
                                                        final UserIdentity userBeingChanged)
        throws NoCredentialsEnteredException {
        // The authenticating user's password becomes the new password, and the current token comes
        // from the user being changed. With a single-password map, both tokens are derived from
        // the same password.
        final PlainCredentials plainCreds = createPlainCredentials(userToAuthenticate);
        final PlainCredentials currentPlainCreds = createPlainCredentials(userBeingChanged);
        final AuthenticationToken currentToken = currentPlainCreds.createAuthenticationToken(fHasher);
        final AuthenticationToken authToken = plainCreds.createAuthenticationToken(fHasher);
        return new ChangePasswordReturn(currentToken,
                                        plainCreds,
                                        authToken,
                                        RememberChoice.ALWAYS);
    }

    @Override
    public CurrentTokenReturn promptForTemporaryUserSwitch(final UserIdentity proposedTarget)
        throws NoCredentialsEnteredException {
        // The switch always authenticates as the admin identity from the config, whatever
        // proposedTarget is.
        final PlainCredentials plainCreds = createPlainCredentials(fAdminIdentity);
        final AuthenticationToken authToken = plainCreds.createAuthenticationToken(fHasher);
        return new CurrentTokenReturn(authToken, RememberChoice.ALWAYS);
    }

    @Override
    public UserIdentity promptForIdentity(final UserIdentity userIdentity) {
        
        // If there's a default user to use whenever applicable, then use that.  Otherwise,
        //  just use the identity the client presented to the admin app.
        return (fDefaultUserIdentity == null ? userIdentity : fDefaultUserIdentity);
    }
    
    /**
     * @param userIdentity The user whose credentials are wanted.
     * @return The plain-text credentials for the user.
     * @throws NoCredentialsEnteredException If no credentials could be found.
     */
    private PlainCredentials createPlainCredentials(final UserIdentity userIdentity)
        throws NoCredentialsEnteredException {
        // The stored Erasable is never handed out directly. copy() is called each time credentials
        // are created.
        if (fPredefinedPasswordMap.containsKey(userIdentity)) {
            return new PlainCredentials(userIdentity,
                                        fPredefinedPasswordMap.get(userIdentity).copy());
            
        } else {
            // A user with no entry in the map gets NoCredentialsEnteredException carrying that
            // identity.
            throw new NoCredentialsEnteredException(userIdentity);
        }
    }
}
