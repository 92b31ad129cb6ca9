/*
 * Holds the fields one authorization prompt needs, built from InputCreators that the factory
 * supplies, plus a blurb messenger for the explanatory text. The first getInputs call creates the
 * inputs, each seeded with the factory's current default for its field. Callers then set values,
 * validate them and call commit, which hands the model back to the factory so that remembered
 * fields become new defaults. getInputValue and validateAllInputs expect getInputs to have run
 * first.
 */
package com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.model;

import com.mathworks.toolbox.distcomp.util.ResourceBundleUtilities.ResourceBundleMessenger;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class AuthorizationModel
{
    private final AuthorizationModelFactory fFactory;
    private final ResourceBundleMessenger fBlurbMessenger;
    private final boolean fAllowClientPasswordCache;
    
    private final Map<InputField, InputCreator> fInputCreators;
    private Map<InputField, Input<?>> fInputs;
    
    public AuthorizationModel(AuthorizationModelFactory factory, ResourceBundleMessenger blurbMessenger, 
                              boolean clientPasswordCacheEnabled, InputCreator... creators)
    {
        assert factory != null : "factory cannot be null."; //$NON-NLS-1$
        
        fFactory = factory;
        fBlurbMessenger = blurbMessenger;
        fAllowClientPasswordCache = clientPasswordCacheEnabled;
        // A LinkedHashMap keeps creator order, so inputs follow the order the factory listed them
        // in; a repeated field keeps its first position but takes the later creator's messenger.
        fInputCreators = new LinkedHashMap<InputField, InputCreator>();
        for(InputCreator creator : creators) {
            fInputCreators.put(creator.getField(), creator);
        }
    }
    
    public ResourceBundleMessenger getBlurbMessenger()
    {
        return fBlurbMessenger;
    }
    
    public Map<InputField, Input<?>> getInputs()
    {
        // The inputs are built once and reused, so defaults are read from the factory only at the
        // first call; later setDefault calls do not affect these inputs.
        if(fInputs == null) {
            createInputs();
        }
        
        return Collections.unmodifiableMap(fInputs);
    }
    
    private void createInputs()
    {
        fInputs = new LinkedHashMap<InputField, Input<?>>();
        for(InputField field : fInputCreators.keySet()) {
            InputCreator creator = fInputCreators.get(field);
            fInputs.put(field, createInput(creator));
        }
    }
    
    public Object getInputValue(InputField field)
    {
        Input<?> input = fInputs.get(field);
        return input != null ? input.getValue() : null;
    }
    
    public void commit()
    {
        fFactory.commitModel(this);
    }
    
    /**
     * Carries a resource key rather than message text, so the caller looks up the message itself;
     * the package-private constructor means only this package creates it.
     */
    public static class ValidationException extends Exception
    {
        private final String fResourceKey;
        
        ValidationException(String resourceKey)
        {
            fResourceKey = resourceKey;
        }
        
        public String getResourceKey()
        {
            return fResourceKey;
        }
    }
    
    public void validateAllInputs() throws ValidationException
    {
        if(fInputs == null) {
            throw new ValidationException("Message.NoInputs"); //$NON-NLS-1$
        }
        
        for(InputField field : getInputFields()) {
            validateInputField(field);
        }
    }
    
    public void validateInputField(InputField field) throws ValidationException
    {
        Object value = getInputValue(field);
        
        // Strings are trimmed, so "  " counts as empty, while a char[] is empty only at length
        // zero; a RememberChoice is never treated as empty.
        if(value == null || isEmptyString(value)) {
            throw new ValidationException("Message.EmptyReply"); //$NON-NLS-1$
        }
        
        // The confirmation must match the NEW_PASSWORD value element by element, e.g. "abc"
        // against "abd" fails; if the model has no NEW_PASSWORD input its value is null and the
        // check fails too.
        if(field == InputField.CONFIRM_NEW) {
            char[] confirmPassword = (char[]) value;
            char[] newPassword = (char[]) getInputValue(InputField.NEW_PASSWORD);
            
            if(!Arrays.equals(newPassword, confirmPassword)) {
                throw new ValidationException("Message.InvalidPasswordConfirmation"); //$NON-NLS-1$
            }
        }
    }
    
    private boolean isEmptyString(Object object)
    {
        if(object instanceof String) {
            return ((String) object).trim().length() == 0;
        }
        else if(object instanceof char[]) {
            return ((char[]) object).length == 0;
        }
        else {
            return false;
        }
    }

    Input<?> getInput(InputField field)
    {
        return fInputs.get(field);
    }
    
    Set<InputField> getInputFields()
    {
        return fInputCreators.keySet();
    }
    
    @SuppressWarnings("unchecked")
    private Input<?> createInput(InputCreator creator)
    {
        InputField field = creator.getField();
        Object defaultValue = fFactory.getDefault(field);
        ResourceBundleMessenger resourceMessenger = creator.getResourceMessenger();
        
        switch(field) {
        case CURRENT_PASSWORD:
        case NEW_PASSWORD:
        case CONFIRM_NEW:
            // Assertions run only when enabled; otherwise a default of the wrong type surfaces as
            // a ClassCastException at the cast below.
            assert defaultValue == null || defaultValue instanceof char[];
            return new PasswordInput((char[]) defaultValue, resourceMessenger);
        case REMEMBER:
            assert defaultValue == null || defaultValue instanceof RememberChoice;
            // The remember input also receives the config's cache flag, which decides whether
            // choices needing a client password cache are offered.
            return new RememberChoiceInput(fAllowClientPasswordCache, 
                    (RememberChoice) defaultValue, resourceMessenger);
        case USERNAME:
            assert defaultValue == null || defaultValue instanceof String;
            return new StringInput((String) defaultValue, resourceMessenger);
        default:
            return null;
        }
    }
}
