package com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.model;

import com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.CredentialConsumerConfig;
import com.mathworks.toolbox.distcomp.util.ResourceBundleUtilities;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Produces varieties of {@link AuthorizationModel} objects.
 * In order to chain together authorization events into a conversational flow,
 * an event model factory allows the storage of defaults.
 * The defaults are set within the model
 */
public class AuthorizationModelFactory {

    /**
     * Selects which input fields and which blurb key createModel builds.
     */
    public enum ModelSpec {

        /**
         * Model specification for completing/replacing username information.
         */
        SET_CURRENT_USER,

        /**
         * Model specification for creating new user credentials.
         */
        ADD_NEW_USER,

        /**
         * Model specification for authenticating.
         */
        AUTHENTICATE,

        /**
         * Model specification for changing an existing password.
         */
        CHANGE_PASSWORD,

        /**
         * Model specification for changing an active user.
         */
        SWITCH_USER; }

    /**
     * Message keys for the fields; the CHANGE_PASSWORD fields build their messengers per call
     * instead, because the key prefix and username arguments vary.
     */
    private static final ResourceBundleUtilities.ResourceBundleMessenger SET_CURRENT_USER_USERNAME =
        new AuthModelResourceMessenger("SetCurrentUser.USERNAME");

    private static final ResourceBundleUtilities.ResourceBundleMessenger ADD_NEW_USER_NEW_PASSWORD =
        new AuthModelResourceMessenger("AddNewUser.NEW_PASSWORD");
    private static final ResourceBundleUtilities.ResourceBundleMessenger ADD_NEW_USER_CONFIRM_NEW =
        new AuthModelResourceMessenger("AddNewUser.CONFIRM_NEW");
    private static final ResourceBundleUtilities.ResourceBundleMessenger ADD_NEW_USER_REMEMBER =
        new AuthModelResourceMessenger("AddNewUser.REMEMBER");
    private static final ResourceBundleUtilities.ResourceBundleMessenger ADD_NEW_USER_SYSTEM_PASSWORD =
        new AuthModelResourceMessenger("AddNewUser.SYSTEM_PASSWORD");

    private static final ResourceBundleUtilities.ResourceBundleMessenger AUTHENTICATE_CURRENT_PASSWORD =
        new AuthModelResourceMessenger("Authenticate.CURRENT_PASSWORD");
    private static final ResourceBundleUtilities.ResourceBundleMessenger AUTHENTICATE_REMEMBER =
        new AuthModelResourceMessenger("Authenticate.REMEMBER");
    private static final ResourceBundleUtilities.ResourceBundleMessenger AUTHENTICATE_REMEMBER_CHOICE =
        new AuthModelResourceMessenger("Authenticate.REMEMBER_CHOICE");

    private static final String KEY_SET_CURRENT_USER_BLURB = "SetCurrentUser.BLURB";
    private static final String KEY_ADD_NEW_USER_BLURB = "AddNewUser.BLURB";
    private static final String KEY_AUTHENTICATE_BLURB = "Authenticate.BLURB";
    private static final String KEY_SWITCH_USER_BLURB = "SwitchUser.BLURB";

    /**
     * Last accepted value per field, read by models as their starting value; guarded by this
     * object's lock.
     */
    private final Map<InputField, Object> fDefaults = new HashMap<InputField, Object>();
    /**
     * Fields whose value is copied into fDefaults when a model is committed; guarded by this
     * object's lock.
     */
    private final Set<InputField> fRememberFields = new HashSet<InputField>();

    private final CredentialConsumerConfig fConfig;

    /**
     * Null until set. CHANGE_PASSWORD dereferences it, so set it before requesting that spec.
     */
    private String fInvokingUsername = null;
    private String fTargetUsername = null;

    /**
     * Constructs a new authorization model factory with the given configuration.
     *
     * @param config Configuration for consuming (placing the credentials in the cryptostore).
     */
    public AuthorizationModelFactory(CredentialConsumerConfig config) {
        fConfig = config;
        // Seeds REMEMBER so a model has a remember choice before any model has been committed.
        setDefault(InputField.REMEMBER, RememberChoice.SESSION);
    }

    /**
     * Sets the username active when the model is instantiated.
     *
     * @param username Username active when model will be instantiated.
     */
    public void setInvokingUsername(String username) {
        fInvokingUsername = username;
    }

    /**
     * Set the username that will be authenticated once the model is complete.
     *
     * @param username Username to be authenticated once the model is complete.
     */
    public void setTargetUsername(String username) {
        fTargetUsername = username;
    }

    /**
     * Creates a new authorization model based on the given specification.
     *
     * @param spec Specification of the variety of authorization model to produce.
     * @return Authorization model matching the given specification.
     */
    public AuthorizationModel createModel(ModelSpec spec) {
        // Checked only with assertions enabled. Without them, a null spec makes the switch throw
        // NullPointerException.
        assert spec != null : "spec must not be null.";

        final InputCreator[] inputCreators;
        final String blurbKey;

        final boolean requiresSystemUser = fConfig.requiresSystemUser();
        // A required system user forces level 3. The level chooses the AUTHENTICATE and
        // SWITCH_USER inputs and is also appended to every blurb key.
        final int level = requiresSystemUser ? 3 : fConfig.getSecurityLevel();

        switch (spec) {
        case SET_CURRENT_USER: // No security level associated.
            blurbKey = KEY_SET_CURRENT_USER_BLURB;
            inputCreators = new InputCreator[]{
                    new InputCreator(InputField.USERNAME, SET_CURRENT_USER_USERNAME)};
            break;
        case ADD_NEW_USER:
            blurbKey = KEY_ADD_NEW_USER_BLURB;
            // A system password is entered once, with no confirmation field.
            if (requiresSystemUser) {
                inputCreators = new InputCreator[] {
                        new InputCreator(InputField.NEW_PASSWORD, ADD_NEW_USER_SYSTEM_PASSWORD),
                        new InputCreator(InputField.REMEMBER, ADD_NEW_USER_REMEMBER)
                    };
            }
            else {
                inputCreators = new InputCreator[] {
                        new InputCreator(InputField.NEW_PASSWORD, ADD_NEW_USER_NEW_PASSWORD),
                        new InputCreator(InputField.CONFIRM_NEW, ADD_NEW_USER_CONFIRM_NEW),
                        new InputCreator(InputField.REMEMBER, ADD_NEW_USER_REMEMBER)
                    };
            }
            break;
        case AUTHENTICATE:
            blurbKey = KEY_AUTHENTICATE_BLURB;
            // At level 1 no password is requested; only the remember choice is offered.
            if (level == 1) {
                inputCreators = new InputCreator[]{
                        new InputCreator(InputField.REMEMBER, AUTHENTICATE_REMEMBER_CHOICE)};
            }
            else {
                inputCreators = new InputCreator[]{
                        new InputCreator(InputField.CURRENT_PASSWORD, AUTHENTICATE_CURRENT_PASSWORD),
                        new InputCreator(InputField.REMEMBER, AUTHENTICATE_REMEMBER)};
            }
            break;
        case CHANGE_PASSWORD:
            final String prefix;
            // Chooses the "SameUser" or "DifferentUser" message keys. Throws NullPointerException
            // if the invoking username is unset.
            if (fInvokingUsername.equals(fTargetUsername)) {
                prefix = "ChangePassword.SameUser.";
            }
            else {
                prefix = "ChangePassword.DifferentUser.";
            }

            final String targetUsername = fTargetUsername;

            // With verified system credentials the current password is not asked for, and the
            // blurb key is fixed rather than prefixed.
            if (fConfig.verifiesSystemCredentials()) {
                blurbKey = "ChangePassword.VerifiedSystemUser.BLURB";
                inputCreators = new InputCreator[]{
                        new InputCreator(InputField.NEW_PASSWORD, new AuthModelResourceMessenger(prefix + "NEW_PASSWORD", targetUsername)),
                        new InputCreator(InputField.REMEMBER, new AuthModelResourceMessenger(prefix + "REMEMBER"))};
            }
            else {
                blurbKey = prefix + "BLURB";
                inputCreators = new InputCreator[]{
                        new InputCreator(InputField.CURRENT_PASSWORD, new AuthModelResourceMessenger(prefix + "CURRENT_PASSWORD", fInvokingUsername)),
                        new InputCreator(InputField.NEW_PASSWORD, new AuthModelResourceMessenger(prefix + "NEW_PASSWORD", fTargetUsername)),
                        new InputCreator(InputField.CONFIRM_NEW, new AuthModelResourceMessenger(prefix + "CONFIRM_NEW", fTargetUsername)),
                        new InputCreator(InputField.REMEMBER, new AuthModelResourceMessenger(prefix + "REMEMBER"))};
            }
            break;
        case SWITCH_USER:
            blurbKey = KEY_SWITCH_USER_BLURB;
            // At level 2 and above, switching needs a username and a password. Otherwise the model
            // has no inputs.
            if (level > 1) {
                inputCreators = new InputCreator[]{
                        new InputCreator(InputField.USERNAME, SET_CURRENT_USER_USERNAME),
                        new InputCreator(InputField.CURRENT_PASSWORD, AUTHENTICATE_CURRENT_PASSWORD)};
                break;
            }
            else { // No work to do, user is anonymous (at least for now).
                inputCreators = new InputCreator[0];
                break;
            }
        // Unreachable while every constant has a case. With assertions disabled, an unhandled spec
        // yields null.
        default:
            assert false : "spec \"" + spec + "\" unrecognized.";
            return null;
        }

        // Key gets the level suffix, e.g. "AddNewUser.BLURB" at level 2 becomes
        // "AddNewUser.BLURB.2". Message templates depend on this argument order, and the admin
        // identity must be non-null.
        final AuthModelResourceMessenger blurbMessenger =
                new AuthModelResourceMessenger(blurbKey + "." + level, fTargetUsername, fInvokingUsername, fConfig.getJobManagerName(), fConfig.getJobManagerHostname(), fConfig.getAdminUserIdentity().getSimpleUsername());

        // The model keeps this factory so it can read defaults and call commitModel.
        return new AuthorizationModel(this, blurbMessenger, fConfig.getAllowClientPasswordCache(), inputCreators);
    }

    /**
     * Retrieves the default for a given input field.
     *
     * @param field Input field corresponding to the default to be retrieved.
     * @return Default value of the field.
     */
    public synchronized Object getDefault(InputField field) {
        return fDefaults.get(field);
    }

    /**
     * Sets the default for a given input field.
     *
     * @param field Input field whose default is to be set.
     * @param value New default value for the field.
     */
    public synchronized void setDefault(InputField field, Object value) {
        fDefaults.put(field, value);
    }

    /**
     * Providing a model interface to the model config.
     *
     * @return Credential consumer configuration for the model.
     */
    protected CredentialConsumerConfig getConfig() {
        return fConfig;
    }

    /**
     * Username who's credentials are being changed or authenticated.
     *
     * @return Target username for the model.
     */
    protected String getTargetUsername() {
        return fTargetUsername;
    }

    /**
     * Username active at the time of model creation.
     *
     * @return Username active at the time of model creation.
     */
    protected String getInvokingUsername() {
        return fInvokingUsername;
    }

    private synchronized boolean isRememberedField(InputField field) {
        return fRememberFields.contains(field);
    }

    /**
     * Sets whether the value of an input field is kept as its default when a model is committed.
     *
     * @param field Input field to be used as the default.
     * @param remember Is input field to be remembered?
     */
    public synchronized void setRememberValueForField(InputField field, boolean remember) {
        if (remember) {
            fRememberFields.add(field);
        }
        else {
            fRememberFields.remove(field);
        }
    }

    /**
     * Only fields marked with setRememberValueForField become defaults. Each lookup and store
     * takes the lock separately, so the loop is not one atomic update.
     */
    void commitModel(AuthorizationModel model) {
        for (InputField field : model.getInputFields()) {
            if (isRememberedField(field)) {
                setDefault(field, model.getInputValue(field));
            }
        }
    }

}
