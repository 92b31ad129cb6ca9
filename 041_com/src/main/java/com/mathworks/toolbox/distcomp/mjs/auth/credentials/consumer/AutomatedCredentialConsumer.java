package com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer;

import com.mathworks.toolbox.distcomp.mjs.auth.CryptoModule;
import com.mathworks.toolbox.distcomp.mjs.auth.Erasable;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.PlainCredentials;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.model.RememberChoice;

import java.util.Collections;
import java.util.Map;

/**
 * A {@link CredentialConsumer} that answers every prompt with predefined passwords instead of
 * asking a user.
 */
public class AutomatedCredentialConsumer implements CredentialConsumer {
    private final CryptoModule.Hasher fHasher;
    private final UserIdentity fAdminIdentity;
    private final Map<UserIdentity, Erasable> fPredefinedPasswordMap;
    private final Map<UserIdentity, Erasable> fPredefinedChangePasswordMap;
    private final UserIdentity fDefaultUserIdentity;
    private final RememberChoice fRememberChoice;

    /**
     * Create a consumer with predetermined responses.
     * 
     * @param config configuration from scheduler
     * @param predefinedPasswordMap map from usernames to plaintext passwords
     * @param predefinedChangePasswordMap map from usernames to plaintext passwords used first when
     *        a password change is prompted for
     * @param defaultUserIdentity identity returned when an identity is prompted for, or null to
     *        return the identity passed in
     * @param rememberChoice the remember choice to hand out
     */
    public AutomatedCredentialConsumer(CredentialConsumerConfig config,
            Map<UserIdentity, Erasable> predefinedPasswordMap,
            Map<UserIdentity, Erasable> predefinedChangePasswordMap,
            UserIdentity defaultUserIdentity, RememberChoice rememberChoice) {
        // The hasher and admin identity are read from the config once, at construction.
        fHasher = config.getHasher();
        fAdminIdentity = config.getAdminUserIdentity();
        // The maps are kept by reference, not copied, so changes made through the factory after
        // creation are seen here.
        fPredefinedPasswordMap = predefinedPasswordMap;
        fPredefinedChangePasswordMap = predefinedChangePasswordMap;
        fDefaultUserIdentity = defaultUserIdentity;
        fRememberChoice = rememberChoice;
    }

    /**
     * Create a consumer with predetermined responses.
     * 
     * @param config configuration from scheduler
     * @param predefinedPasswordMap map from usernames to plaintext passwords
     * @param defaultUserIdentity identity returned when an identity is prompted for, or null to
     *        return the identity passed in
     */
    public AutomatedCredentialConsumer(CredentialConsumerConfig config,
            Map<UserIdentity, Erasable> predefinedPasswordMap, UserIdentity defaultUserIdentity) {
        this(config, predefinedPasswordMap, Collections.<UserIdentity, Erasable> emptyMap(),
                defaultUserIdentity, RememberChoice.ALWAYS);
    }

    public CurrentTokenReturn promptForCurrentPassword(UserIdentity identity, Throwable cause)
            throws NoCredentialsEnteredException {
        PlainCredentials enteredCredentials = createPlainCredentials(identity);
        // The cause is ignored; the answer depends only on the identity and the predefined map.
        return new CurrentTokenReturn(enteredCredentials,
                enteredCredentials.createAuthenticationToken(fHasher), fRememberChoice);
    }

    public NewPasswordReturn promptForNewPassword(UserIdentity identity, Throwable cause)
            throws NoCredentialsEnteredException {
        PlainCredentials enteredCredentials = createPlainCredentials(identity);
        return new NewPasswordReturn(enteredCredentials,
                enteredCredentials.createAuthenticationToken(fHasher), fRememberChoice);
    }

    public ChangePasswordReturn promptForChangePassword(UserIdentity oldIdentity,
            UserIdentity newIdentity, Throwable cause) throws NoCredentialsEnteredException {
        // For the old password, an entry for oldIdentity in the change map takes precedence over
        // the regular map. The new password always comes from the regular map under newIdentity.
        Map<UserIdentity, Erasable> map = fPredefinedChangePasswordMap
                .containsKey(oldIdentity)
                ? fPredefinedChangePasswordMap
                : fPredefinedPasswordMap;
        PlainCredentials oldCredentials = createPlainCredentials(oldIdentity, map);
        PlainCredentials newCredentials = createPlainCredentials(newIdentity);
        return new ChangePasswordReturn(newCredentials.createAuthenticationToken(fHasher),
                oldCredentials, oldCredentials.createAuthenticationToken(fHasher), fRememberChoice);
    }

    public CurrentTokenReturn promptForTemporaryUserSwitch(UserIdentity currentUser)
            throws NoCredentialsEnteredException {
        // currentUser is ignored; the answer is always the admin identity with its predefined
        // password.
        PlainCredentials enteredCredentials = createPlainCredentials(fAdminIdentity);
        return new CurrentTokenReturn(enteredCredentials,
                enteredCredentials.createAuthenticationToken(fHasher), fRememberChoice);
    }

    public UserIdentity promptForIdentity(UserIdentity identity) {
        // Never prompts. A null default returns the identity passed in unchanged.
        return fDefaultUserIdentity == null ? identity : fDefaultUserIdentity;
    }

    /**
     * Create a PlainCredentials using the predefined password map and the identity provided.
     */
    private PlainCredentials createPlainCredentials(UserIdentity identity)
            throws NoCredentialsEnteredException {
        return createPlainCredentials(identity, fPredefinedPasswordMap);
    }

    /**
     * Create a PlainCredentials using the map and identity provided. Throws
     * NoCredentialsEnteredException if the map has no password for the identity.
     */
    private static PlainCredentials createPlainCredentials(UserIdentity identity,
            Map<UserIdentity, Erasable> passwordMap) throws NoCredentialsEnteredException {
        // containsKey decides presence rather than a null check on get, so maps that override
        // containsKey, such as one that answers every key, control whether a password exists.
        if (passwordMap.containsKey(identity)) {
            // The stored Erasable is not handed out itself; each call passes copy() of it.
            return new PlainCredentials(identity, passwordMap.get(identity).copy());
        }

        // A missing password is reported as no credentials entered, the same outcome as a user
        // cancelling.
        throw new NoCredentialsEnteredException(identity);
    }
}
