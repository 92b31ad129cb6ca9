/*
 * Runs the prompting workflow shared by credential consumers and leaves only the view to
 * subclasses. Each public prompt method first writes usernames and defaults into one
 * AuthorizationModelFactory kept for the consumer's lifetime. It then asks createView for a view
 * of the matching ModelSpec and shows it. The filled model is read back into credentials, tokens
 * hashed with the config's hasher, and a remember choice. A dialog that is not approved becomes
 * NoCredentialsEnteredException. Because the model factory persists, a setting from one prompt,
 * such as a username default, stays for later prompts unless it is overwritten.
 */
package com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer;

import com.mathworks.toolbox.distcomp.mjs.auth.Erasable;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.PlainCredentials;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.model.AuthorizationModel;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.model.AuthorizationModelFactory;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.model.AuthorizationModelFactory.ModelSpec;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.model.InputField;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.model.RememberChoice;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.view.AuthorizationView;

public abstract class CredentialConsumerImpl implements CredentialConsumer {
    private final CredentialConsumerConfig fConfig;
    /**
     * Shared by every prompt of this consumer and changed before each dialog.
     */
    private final AuthorizationModelFactory fModelFactory;

    public CredentialConsumerImpl(final CredentialConsumerConfig config) throws ConsumerCreationException {
        this(config, new AuthorizationModelFactory(config));
    }

    public CredentialConsumerImpl(final CredentialConsumerConfig config, final AuthorizationModelFactory modelFactory)
        throws ConsumerCreationException {
        fConfig = config;
        fModelFactory = modelFactory;
        // Set once at construction, before any view exists, so every later prompt is built from a
        // factory carrying these settings.
        fModelFactory.setRememberValueForField(InputField.REMEMBER, true);
        fModelFactory.setRememberValueForField(InputField.USERNAME, true);
    }

    /**
     * Called anew for each prompt, with the shared factory and the spec for that prompt.
     */
    protected abstract AuthorizationView createView(final AuthorizationModelFactory modelFactory,
                                                    final ModelSpec modelSpec);

    public CurrentTokenReturn promptForCurrentPassword(final UserIdentity targetUser, final Throwable exception)
        throws NoCredentialsEnteredException {
        // Authenticating as oneself: the invoking user and the target user are the same.
        fModelFactory.setInvokingUsername(targetUser.getSimpleUsername());
        fModelFactory.setTargetUsername(targetUser.getSimpleUsername());
        // The earlier failure, if any, is handed to showDialog; the two-argument prompt passes
        // null.
        final AuthorizationModel model = prompt(targetUser, ModelSpec.AUTHENTICATE, exception);
        final PlainCredentials currentCreds = getCurrentCreds(model, targetUser);

        // The plain password is hashed into a token here; only the token and the remember choice
        // leave this method.
        return new CurrentTokenReturn(currentCreds.createAuthenticationToken(fConfig.getHasher()),
                                      getRememberChoice(model));

    }

    public NewPasswordReturn promptForNewPassword(final UserIdentity targetUser)
        throws NoCredentialsEnteredException {
        fModelFactory.setInvokingUsername(targetUser.getSimpleUsername());
        fModelFactory.setTargetUsername(targetUser.getSimpleUsername());
        final AuthorizationModel model = prompt(targetUser, ModelSpec.ADD_NEW_USER);
        final PlainCredentials newCreds = getNewCreds(model, targetUser);

        // Unlike the current-password path, this also returns the plain credentials along with
        // their token.
        return new NewPasswordReturn(newCreds,
                                     newCreds.createAuthenticationToken(fConfig.getHasher()),
                                     getRememberChoice(model));

    }

    public ChangePasswordReturn promptForChangePassword(final UserIdentity targetUser,
                                                        final UserIdentity invokingUser)
        throws NoCredentialsEnteredException {
        // Invoking and target users can differ here. The current password is attributed to
        // invokingUser and the new password to targetUser.
        fModelFactory.setInvokingUsername(invokingUser.getSimpleUsername());
        fModelFactory.setTargetUsername(targetUser.getSimpleUsername());
        final AuthorizationModel model = prompt(targetUser, ModelSpec.CHANGE_PASSWORD);
        final PlainCredentials currentCreds = getCurrentCreds(model, invokingUser);
        final PlainCredentials newCreds = getNewCreds(model, targetUser);

        return new ChangePasswordReturn(currentCreds.createAuthenticationToken(fConfig.getHasher()),
                                        newCreds,
                                        newCreds.createAuthenticationToken(fConfig.getHasher()),
                                        getRememberChoice(model));
    }

    public CurrentTokenReturn promptForTemporaryUserSwitch(final UserIdentity targetUser)
        throws NoCredentialsEnteredException {
        // The admin identity supplies the fallback username.
        final String defaultId = fConfig.getAdminUserIdentity().getSimpleUsername();
        fModelFactory.setInvokingUsername(targetUser.getSimpleUsername());
        fModelFactory.setTargetUsername(targetUser.getSimpleUsername());
        // A username default already on the shared factory, such as one left by promptForIdentity,
        // is kept.
        if (fModelFactory.getDefault(InputField.USERNAME) == null) {
            fModelFactory.setDefault(InputField.USERNAME, defaultId);
        }
        final AuthorizationModel model = prompt(targetUser, ModelSpec.SWITCH_USER);
        String username = (String) model.getInputValue(InputField.USERNAME);
        // If the dialog returns no username, the admin name is used.
        if (username == null) {
            username = defaultId;
        }

         // A switch returns no remember choice.
         return new CurrentTokenReturn(
                getCurrentCreds(model, new UserIdentity(username)).createAuthenticationToken(fConfig.getHasher()),
                null);
    }

    public UserIdentity promptForIdentity(final UserIdentity currentIdentity)
        throws NoCredentialsEnteredException {
        fModelFactory.setInvokingUsername(currentIdentity.getSimpleUsername());
        fModelFactory.setTargetUsername(currentIdentity.getSimpleUsername());
        // Overwrites any earlier default, unlike promptForTemporaryUserSwitch.
        fModelFactory.setDefault(InputField.USERNAME, currentIdentity.getSimpleUsername());
        final AuthorizationModel model = prompt(currentIdentity, ModelSpec.SET_CURRENT_USER);

        // The new identity comes from the entered username alone; no password is read.
        return new UserIdentity((String) model.getInputValue(InputField.USERNAME));
    }

    private AuthorizationModel prompt(final UserIdentity targetUser,
                                      final ModelSpec modelSpec)
        throws NoCredentialsEnteredException {
        return prompt(targetUser, modelSpec, null);
    }

    private AuthorizationModel prompt(final UserIdentity targetUser,
                                      final ModelSpec modelSpec,
                                      final Throwable exception)
        throws NoCredentialsEnteredException {
        // The model is read only when the view is approved. Otherwise the target user is named in
        // the exception.
        final AuthorizationView view = createView(fModelFactory, modelSpec);
        view.showDialog(exception);
        if (view.isApproved()) {
            return view.getModel();
        } else {
            throw new NoCredentialsEnteredException(targetUser);
        }
    }

    private PlainCredentials getCurrentCreds(final AuthorizationModel model,
                                             final UserIdentity user) {
        final char[] currentPassword = (char[]) model.getInputValue(InputField.CURRENT_PASSWORD);
        // A missing password gives an empty Erasable rather than null, so callers still receive a
        // credentials object.
        final Erasable erasable = (currentPassword == null) ? new Erasable() : new Erasable(currentPassword);
        return new PlainCredentials(user, erasable);
    }

    private PlainCredentials getNewCreds(final AuthorizationModel model,
                                         final UserIdentity user) {
        final char[] newPassword = (char[]) model.getInputValue(InputField.NEW_PASSWORD);            
        final Erasable erasable = (newPassword == null) ? new Erasable() : new Erasable(newPassword);
        return new PlainCredentials(user, erasable);
    }

    /**
     * A null model value passes through the cast as null.
     */
    private RememberChoice getRememberChoice(final AuthorizationModel model) {
        return (RememberChoice) model.getInputValue(InputField.REMEMBER);
    }
}
