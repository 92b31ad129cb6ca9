/*
 * Binds an input to a Choice type and lists its selectable values; subclasses such as
 * RememberChoiceInput narrow that list.
 */
package com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.model;

import com.mathworks.toolbox.distcomp.util.ResourceBundleUtilities.ResourceBundleMessenger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class ChoiceInput<C extends Choice> extends Input<C>
{
    private final Class<C> fChoiceClass;

    public ChoiceInput(Class<C> choiceClass, C value, ResourceBundleMessenger resourceMessenger)
    {
        super(value, resourceMessenger);
        
        assert choiceClass != null : "choiceClass must not be null."; //$NON-NLS-1$
        assert resourceMessenger != null : "resourceKey must not be null."; //$NON-NLS-1$
        
        fChoiceClass = choiceClass;
    }
    
    public List<C> getAvailableChoices()
    {
        // getEnumConstants returns null for a non-enum class, which gives an empty list; otherwise
        // each call returns a fresh mutable list in declaration order, which subclasses may
        // filter.
        C[] choices = fChoiceClass.getEnumConstants();
        return choices == null ? new ArrayList<C>() : new ArrayList<C>(Arrays.asList(choices));
    }
}
