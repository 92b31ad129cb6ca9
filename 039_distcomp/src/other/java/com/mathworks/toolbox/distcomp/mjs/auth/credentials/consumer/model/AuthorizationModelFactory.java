/*
 * Builds AuthorizationModels for each kind of prompt and remembers values across them. createModel
 * picks the fields and label keys from the ModelSpec, the config's security level, and the
 * invoking and target usernames set beforehand. Each model reads its starting values from this
 * factory's defaults, and commitModel writes values back as new defaults for fields marked with
 * setRememberValueForField. The defaults and the remember set are guarded by the factory's lock;
 * the usernames are plain fields.
 */
package com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.model;

import com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.CredentialConsumerConfig;
import com.mathworks.toolbox.distcomp.util.ResourceBundleUtilities.ResourceBundleMessenger;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AuthorizationModelFactory
{
    /**
     * The prompt kinds createModel knows; each case below lists the fields that kind asks for.
     */
    public enum ModelSpec
    {
        SET_CURRENT_USER, ADD_NEW_USER, AUTHENTICATE, CHANGE_PASSWORD, SWITCH_USER;
    }
    
    /**
     * Label messengers with no parameters, shared by every model that uses them;
     * SET_CURRENT_USER_USERNAME is reused for SWITCH_USER's username field.
     */
    private static final ResourceBundleMessenger SET_CURRENT_USER_USERNAME = 
        new AuthModelResourceMessenger("SetCurrentUser.USERNAME"); //$NON-NLS-1$
    
    private static final ResourceBundleMessenger ADD_NEW_USER_NEW_PASSWORD = 
        new AuthModelResourceMessenger("AddNewUser.NEW_PASSWORD"); //$NON-NLS-1$
    private static final ResourceBundleMessenger ADD_NEW_USER_CONFIRM_NEW = 
        new AuthModelResourceMessenger("AddNewUser.CONFIRM_NEW"); //$NON-NLS-1$
    private static final ResourceBundleMessenger ADD_NEW_USER_REMEMBER = 
        new AuthModelResourceMessenger("AddNewUser.REMEMBER"); //$NON-NLS-1$
    
    private static final ResourceBundleMessenger AUTHENTICATE_CURRENT_PASSWORD = 
        new AuthModelResourceMessenger("Authenticate.CURRENT_PASSWORD"); //$NON-NLS-1$
    private static final ResourceBundleMessenger AUTHENTICATE_REMEMBER =
        new AuthModelResourceMessenger("Authenticate.REMEMBER"); //$NON-NLS-1$
    private static final ResourceBundleMessenger AUTHENTICATE_REMEMBER_CHOICE =
        new AuthModelResourceMessenger("Authenticate.REMEMBER_CHOICE"); //$NON-NLS-1$
    
    /**
     * Blurb key stems; createModel appends a dot and the security level, e.g. "Authenticate.BLURB"
     * at level 2 becomes "Authenticate.BLURB.2".
     */
    private static final String KEY_SET_CURRENT_USER_BLURB = "SetCurrentUser.BLURB"; //$NON-NLS-1$
    private static final String KEY_ADD_NEW_USER_BLURB = "AddNewUser.BLURB"; //$NON-NLS-1$
    private static final String KEY_AUTHENTICATE_BLURB = "Authenticate.BLURB"; //$NON-NLS-1$
    private static final String KEY_SWITCH_USER_BLURB = "SwitchUser.BLURB"; //$NON-NLS-1$
    
    /**
     * Starting value per field for new inputs; values must be String, char[] or RememberChoice to
     * match what AuthorizationModel casts them to.
     */
    private final Map<InputField, Object> fDefaults;
    /**
     * Fields whose committed values commitModel copies into fDefaults.
     */
    private final Set<InputField> fRememberFields;
    private final CredentialConsumerConfig fConfig;
    
    private String fInvokingUsername = null;
    private String fTargetUsername = null;
    
    public AuthorizationModelFactory(CredentialConsumerConfig config)
    {
        fDefaults = new HashMap<>();
        fRememberFields = new HashSet<>();
        fConfig = config;
        // REMEMBER starts as SESSION, so a fresh remember input has a selection before anything is
        // committed.
        setDefault(InputField.REMEMBER, RememberChoice.SESSION);
    }

    public void setInvokingUsername(String username)
    {
        fInvokingUsername = username;
    }
    
    public void setTargetUsername(String username)
    {
        fTargetUsername = username;
    }
    
    public AuthorizationModel createModel(ModelSpec spec)
    {
        assert spec != null : "spec must not be null."; //$NON-NLS-1$
        
        String blurbKey = null;
        // The order of each array becomes the order of the model's inputs.
        InputCreator[] creators;
        switch(spec) {
        case SET_CURRENT_USER: {
            blurbKey = KEY_SET_CURRENT_USER_BLURB;
            creators = new InputCreator[] {
                new InputCreator(InputField.USERNAME, SET_CURRENT_USER_USERNAME)
            };
            break;
        } 
        case ADD_NEW_USER: {
            blurbKey = KEY_ADD_NEW_USER_BLURB;
            creators = new InputCreator[] {
                new InputCreator(InputField.NEW_PASSWORD, ADD_NEW_USER_NEW_PASSWORD),
                new InputCreator(InputField.CONFIRM_NEW, ADD_NEW_USER_CONFIRM_NEW),
                new InputCreator(InputField.REMEMBER, ADD_NEW_USER_REMEMBER)
            };
            break;
        }
        case AUTHENTICATE: {
            blurbKey = KEY_AUTHENTICATE_BLURB;
            int securityLevel = fConfig.getSecurityLevel();
            
            // At security level 1 only the remember choice is asked for, with its own label key;
            // any other level also asks for the current password.
            if(securityLevel == 1) {
                creators = new InputCreator[] {
                    new InputCreator(InputField.REMEMBER, AUTHENTICATE_REMEMBER_CHOICE)
                };
            }
            else {
                creators = new InputCreator[] {
                    new InputCreator(InputField.CURRENT_PASSWORD, AUTHENTICATE_CURRENT_PASSWORD),
                    new InputCreator(InputField.REMEMBER, AUTHENTICATE_REMEMBER)
                };
            }
            break;
        }
        case CHANGE_PASSWORD: {
            // Requires setInvokingUsername to have been called with a non-null name, since equals
            // is called on it. Matching names pick the SameUser keys, e.g.
            // "ChangePassword.SameUser.NEW_PASSWORD"; otherwise the DifferentUser keys are used.
            boolean sameUser = fInvokingUsername.equals(fTargetUsername);
            
            String keyPrefix = sameUser ? 
                    "ChangePassword.SameUser." : "ChangePassword.DifferentUser."; //$NON-NLS-1$ //$NON-NLS-2$
            blurbKey = keyPrefix + "BLURB"; //$NON-NLS-1$
           
            // The current-password label gets the invoking user's name as its parameter, while the
            // new and confirm labels get the target user's name.
            ResourceBundleMessenger currentPassword = 
                new AuthModelResourceMessenger(keyPrefix + "CURRENT_PASSWORD", fInvokingUsername); //$NON-NLS-1$
            ResourceBundleMessenger newPassword = 
                new AuthModelResourceMessenger(keyPrefix + "NEW_PASSWORD", fTargetUsername); //$NON-NLS-1$
            ResourceBundleMessenger confirmNew =
                new AuthModelResourceMessenger(keyPrefix + "CONFIRM_NEW", fTargetUsername); //$NON-NLS-1$
            ResourceBundleMessenger remember = 
                new AuthModelResourceMessenger(keyPrefix + "REMEMBER"); //$NON-NLS-1$
            
            creators = new InputCreator[] {
                new InputCreator(InputField.CURRENT_PASSWORD, currentPassword),
                new InputCreator(InputField.NEW_PASSWORD, newPassword),
                new InputCreator(InputField.CONFIRM_NEW, confirmNew),
                new InputCreator(InputField.REMEMBER, remember)
            };
            break;
        }
        case SWITCH_USER: {
            int securityLevel = fConfig.getSecurityLevel();
            blurbKey = KEY_SWITCH_USER_BLURB;
            
            // Above level 1 the user gives a username and current password; at level 1 or below
            // the model has no inputs, so only the blurb remains.
            if(securityLevel > 1) {
                creators = new InputCreator[] {
                    new InputCreator(InputField.USERNAME, SET_CURRENT_USER_USERNAME),
                    new InputCreator(InputField.CURRENT_PASSWORD, AUTHENTICATE_CURRENT_PASSWORD)
                };
            }
            else {
                creators = new InputCreator[] { };
            }
            break;
        }
        default:
            // Reached only if ModelSpec gains a constant not handled above; with assertions off,
            // the caller gets null.
            assert false : "spec \"" + spec + "\" unrecognized."; //$NON-NLS-1$ //$NON-NLS-2$
            return null;
        }

        // The blurb parameters are, in order, target username, invoking username, job manager name
        // and hostname, so bundle texts must index them the same way.
        return new AuthorizationModel(this, new AuthModelResourceMessenger(blurbKey + "." + fConfig.getSecurityLevel(),  //$NON-NLS-1$
                                                                           fTargetUsername, 
                                                                           fInvokingUsername,
                                                                           fConfig.getJobManagerName(), 
                                                                           fConfig.getJobManagerHostname()), 
                                                                           fConfig.getAllowClientPasswordCache(), 
                                                                           creators);
    }
    
    /**
     * Synchronized along with setDefault and the remember-set methods, so all of them share this
     * factory's monitor.
     */
    public synchronized Object getDefault(final InputField key)
    {
        return fDefaults.get(key);
    }
    
    public synchronized void setDefault(final InputField key, final Object value)
    {
        fDefaults.put(key, value);
    }
    
    protected CredentialConsumerConfig getConfig()
    {
        return fConfig;
    }
    
    protected String getTargetUsername()
    {
        return fTargetUsername;
    }
    
    protected String getInvokingUsername()
    {
        return fInvokingUsername;
    }
    
    private synchronized boolean isRememberedField(InputField field)
    {
        return fRememberFields.contains(field);
    }
    
    /**
     * Marks or unmarks a field; the change affects only later commits, not defaults already
     * stored.
     */
    public synchronized void setRememberValueForField(InputField field, boolean shouldRemember)
    {
        if(shouldRemember) {
            fRememberFields.add(field);
        }
        else {
            fRememberFields.remove(field);
        }
    }

    /**
     * Copies each remembered field's current value, including null, into the defaults; a field
     * marked for remembering but absent from the model is left alone.
     */
    void commitModel(AuthorizationModel model)
    {
        for(InputField field : model.getInputFields()) {
            if(isRememberedField(field)) {
                setDefault(field, model.getInputValue(field));
            }
        }
    }
}
