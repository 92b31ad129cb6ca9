package com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer;

import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserIdentity;

/**
 * <p>Code to respond to credential requests.
 * Implementations may provide different behaviors.  For example, a credential consumer
 * may supply the password in a non-interactive environment or prompt the user for a password.
 *
 */
public interface CredentialConsumer {
    /**
     * Method to obtain credentials from a stored or provided password along with 
     * the amount of time to remember those credentials.
     * 
     * @param userToAuthenticate The user whose password is requested.
     * @param authFailKnown A Throwable that will be ignored if null, otherwise it is
     *                      displayed to the consumer.
     * @return Credentials contains a userIdentity and password established via an
     *         interactive dialog with the user.
     * @throws NoCredentialsEnteredException If no credentials were obtained.
     */
    CurrentTokenReturn promptForCurrentPassword(UserIdentity userToAuthenticate,
                                                Throwable authFailKnown)
        throws NoCredentialsEnteredException;

    /**
     * Method to obtain credentials from a provided new password.
     * 
     * @param identity The identity for which to get a password.
     * @return New password credentials.
     * @throws NoCredentialsEnteredException If no credentials were obtained.
     */
    NewPasswordReturn promptForNewPassword(UserIdentity identity)
        throws NoCredentialsEnteredException;

    /**
     * Method to obtain credentials from a stored or provided password along with 
     * the amount of time to remember those credentials.
     * 
     * @param userToAuthenticate The user to authenticate.
     * @param userToMatch The user whose password is being changed.
     * @return The return value of the credential consumer.
     * @throws NoCredentialsEnteredException If no credentials were obtained.
     */
    ChangePasswordReturn promptForChangePassword(UserIdentity userToAuthenticate,
                                                 UserIdentity userToMatch)
        throws NoCredentialsEnteredException;

    /**
     * Methods to obtain credentials from a stored or provided passwords along with
     * the amount of time to remember those credentials for temporary credentials, such as for
     * user switching and job output retrieval.  The password will not be stored.
     * 
     * @param userToAuthenticate The user identity to switch to temporarily
     * @throws NoCredentialsEnteredException If no credentials were obtained.
     */
    CurrentTokenReturn promptForTemporaryUserSwitch(UserIdentity userToAuthenticate)
        throws NoCredentialsEnteredException;

    /**
     * @param userIdentity The user identity Admin is presupposing to interact with the
     *                     MJS.
     * @return The user identity to be used by Admin.
     * @throws NoCredentialsEnteredException If no identity was obtained.
     */
    UserIdentity promptForIdentity(UserIdentity userIdentity)
        throws NoCredentialsEnteredException;
}
