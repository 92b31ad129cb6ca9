/*
 * Turns user prompts into credentials. Each public prompt method first writes the invoking and
 * target usernames, and sometimes a default username, into the shared model factory. It then opens
 * a subclass-built view for the matching ModelSpec and reads the approved model's fields back.
 * Password fields become PlainCredentials, which are hashed with the configured hasher into tokens
 * and returned with the user's remember choice. The factory is kept across calls, so a default
 * written by one prompt remains for the next. A dialog that is not approved surfaces as
 * NoCredentialsEnteredException for the identity being prompted.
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

/**
 * This class acts as a bridge between the concrete implementations of
 * {@link CredentialConsumer} and a {@link AuthorizationView}. It
 * houses the conversion logic between {@link PlainCredentials} and
 * {@link AuthorizationModel}.
 *
 */
public abstract class CredentialConsumerImpl implements CredentialConsumer {
    private final CredentialConsumerConfig fConfig;
    /**
     * Shared, mutable state for every prompt: each call overwrites the invoking and target
     * usernames, but defaults and remember values set earlier persist across calls.
     */
    private final AuthorizationModelFactory fModelFactory;

    public CredentialConsumerImpl(final CredentialConsumerConfig config) throws ConsumerCreationException {
        this(config, new AuthorizationModelFactory(config));
    }

    public CredentialConsumerImpl(final CredentialConsumerConfig config,
                                  final AuthorizationModelFactory modelFactory) throws ConsumerCreationException {
        fConfig = config;
        fModelFactory = modelFactory;
        // These should always show up as turned on by default.
        fModelFactory.setRememberValueForField(InputField.REMEMBER, true);
        fModelFactory.setRememberValueForField(InputField.USERNAME, true);
    }

    /**
     * This method should be overriden to create a view that will be able to
     * query the user for the appropriate fields, given the {@link ModelSpec} and
     * the {@link AuthorizationModelFactory}.
     *
     * @param factory the factory holding the model settings
     * @param modelSpec the kind of model the view should present
     * @return the view to show to the user
     */
    protected abstract AuthorizationView createView(AuthorizationModelFactory factory,
                                                    ModelSpec modelSpec);

    @Override
    public CurrentTokenReturn promptForCurrentPassword(final UserIdentity id, final Throwable reason) throws NoCredentialsEnteredException {
        fModelFactory.setInvokingUsername(id.getSimpleUsername());
        fModelFactory.setTargetUsername(id.getSimpleUsername());
        final AuthorizationModel model = prompt(id, ModelSpec.AUTHENTICATE, reason);
        final PlainCredentials plainCreds = getCurrentCreds(model, id);
        return new CurrentTokenReturn(plainCreds,
                                      plainCreds.createAuthenticationToken(fConfig.getHasher()),
                                      getRememberChoice(model));
    }

    @Override
    public NewPasswordReturn promptForNewPassword(final UserIdentity id, final Throwable reason) throws NoCredentialsEnteredException {
        fModelFactory.setInvokingUsername(id.getSimpleUsername());
        fModelFactory.setTargetUsername(id.getSimpleUsername());
        final AuthorizationModel model = prompt(id, ModelSpec.ADD_NEW_USER, reason);
        final PlainCredentials plainCreds = getNewCreds(model, id);
        return new NewPasswordReturn(plainCreds,
                                     plainCreds.createAuthenticationToken(fConfig.getHasher()),
                                     getRememberChoice(model));
    }

    /**
     * The invoker id and targetId may differ: the current password is bound to the invoker id,
     * while the new password is bound to targetId. Only a token is returned for the current
     * credentials, but both the plain and hashed forms are returned for the new ones.
     */
    @Override
    public ChangePasswordReturn promptForChangePassword(final UserIdentity targetId, final UserIdentity id, final Throwable reason)
        throws NoCredentialsEnteredException {
        fModelFactory.setInvokingUsername(id.getSimpleUsername());
        fModelFactory.setTargetUsername(targetId.getSimpleUsername());
        final AuthorizationModel model = prompt(targetId, ModelSpec.CHANGE_PASSWORD, reason);
        final PlainCredentials currentCreds = getCurrentCreds(model, id);
        final PlainCredentials newCreds = getNewCreds(model, targetId);
        return new ChangePasswordReturn(currentCreds.createAuthenticationToken(fConfig.getHasher()),
                                        newCreds,
                                        newCreds.createAuthenticationToken(fConfig.getHasher()),
                                        getRememberChoice(model));
    }

    /**
     * Pre-fills the username with the admin user's name only when no default is set yet, so a
     * default left by an earlier promptForIdentity call wins. If the model holds no username, the
     * admin name is used, and no remember choice is returned (null).
     */
    @Override
    public CurrentTokenReturn promptForTemporaryUserSwitch(final UserIdentity id) throws NoCredentialsEnteredException {
        final String defaultUsername = fConfig.getAdminUserIdentity().getSimpleUsername();
        fModelFactory.setInvokingUsername(id.getSimpleUsername());
        fModelFactory.setTargetUsername(id.getSimpleUsername());

        if(fModelFactory.getDefault(InputField.USERNAME) == null) {
            fModelFactory.setDefault(InputField.USERNAME, defaultUsername);
        }

        final AuthorizationModel model = prompt(id, ModelSpec.SWITCH_USER);
        String username = (String)model.getInputValue(InputField.USERNAME);
        if(username == null) {
            username = defaultUsername;
        }
        final PlainCredentials plainCreds = getCurrentCreds(model, new UserIdentity(username));
        return new CurrentTokenReturn(plainCreds,
                                      plainCreds.createAuthenticationToken(fConfig.getHasher()),
                                      null);
    }

    @Override
    public UserIdentity promptForIdentity(final UserIdentity id)
            throws NoCredentialsEnteredException {
        fModelFactory.setInvokingUsername(id.getSimpleUsername());
        fModelFactory.setTargetUsername(id.getSimpleUsername());
        fModelFactory.setDefault(InputField.USERNAME, id.getSimpleUsername());
        final AuthorizationModel model = prompt(id, ModelSpec.SET_CURRENT_USER);
        // Returns whatever username was entered; the default written above also stays in the
        // factory for later prompts.
        return new UserIdentity((String)model.getInputValue(InputField.USERNAME));
    }

    private AuthorizationModel prompt(final UserIdentity id, final ModelSpec modelSpec) throws NoCredentialsEnteredException {
        return prompt(id, modelSpec, null);
    }

    /**
     * Creates a fresh view per call from the shared factory and shows it with the optional reason,
     * which is null from the two-argument overload. The model is returned only if the user
     * approved; any other outcome throws NoCredentialsEnteredException for id.
     */
    private AuthorizationModel prompt(final UserIdentity id,
                                             final ModelSpec modelSpec,
                                             final Throwable reason) throws NoCredentialsEnteredException {
        final AuthorizationView view = createView(fModelFactory, modelSpec);
        view.showDialog(reason);
        if(view.isApproved()) {
            return view.getModel();
        }
        throw new NoCredentialsEnteredException(id);
    }

    private PlainCredentials getCurrentCreds(final AuthorizationModel model, final UserIdentity id) {
        final char[] passwordChars = (char[])model.getInputValue(InputField.CURRENT_PASSWORD);
        // A missing password becomes an empty Erasable rather than null, so the returned
        // PlainCredentials can still be hashed into a token.
        final Erasable password = passwordChars == null ? new Erasable() : new Erasable(passwordChars);
        return new PlainCredentials(id, password);
    }

    private PlainCredentials getNewCreds(final AuthorizationModel model, final UserIdentity id) {
        // Same as getCurrentCreds, but reads NEW_PASSWORD.
        final char[] passwordChars = (char[])model.getInputValue(InputField.NEW_PASSWORD);
        final Erasable password = passwordChars == null ? new Erasable() : new Erasable(passwordChars);
        return new PlainCredentials(id, password);
    }

    private RememberChoice getRememberChoice(final AuthorizationModel model) {
        // Yields null if the model holds no REMEMBER value; the cast assumes the view stored a
        // RememberChoice there.
        return (RememberChoice)model.getInputValue(InputField.REMEMBER);
    }
}
