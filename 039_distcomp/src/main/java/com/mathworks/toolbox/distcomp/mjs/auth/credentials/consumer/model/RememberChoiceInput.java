/*
 * Offers the RememberChoice values, dropping those that need the client password cache when the
 * config does not allow it.
 */
package com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.model;

import com.mathworks.toolbox.distcomp.util.ResourceBundleUtilities.ResourceBundleMessenger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RememberChoiceInput extends ChoiceInput<RememberChoice>
{
    private final boolean fAllowClientPasswordCache;
    
    public RememberChoiceInput(boolean allowClientPasswordCache, RememberChoice value,
                               ResourceBundleMessenger resourceMessenger)
    {
        super(RememberChoice.class, value, resourceMessenger);
        fAllowClientPasswordCache = allowClientPasswordCache;
    }
    
    public List<RememberChoice> getAvailableChoices()
    {
        List<RememberChoice> choices = super.getAvailableChoices();
        // With caching allowed all three constants come back; otherwise ALWAYS is removed, leaving
        // [TEMPORARY, SESSION].
        return fAllowClientPasswordCache ? choices : removeDeniedOptions(choices);
    }
    
    private List<RememberChoice> removeDeniedOptions(List<RememberChoice> choices)
    {
        List<RememberChoice> filteredChoices = new ArrayList<RememberChoice>(choices);
        // Filters through the iterator so that removing during the walk does not throw
        // ConcurrentModificationException; the list passed in is copied first and left untouched.
        Iterator<RememberChoice> iter = filteredChoices.iterator();
        
        while(iter.hasNext()) {
            RememberChoice choice = iter.next();
            if(choice.requiresAllowClientPasswordCache()) {
                iter.remove();
            }
        }
        
        return filteredChoices;
    }
}
