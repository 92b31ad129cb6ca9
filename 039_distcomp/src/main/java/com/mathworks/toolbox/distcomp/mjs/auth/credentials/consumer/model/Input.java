/*
 * Base for every model field: holds one value and its label messenger, and notifies
 * PropertyChangeListeners under the name "value" whenever setValue replaces the value.
 */
package com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.model;

import com.mathworks.toolbox.distcomp.util.ResourceBundleUtilities.ResourceBundleMessenger;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public abstract class Input<I>
{
    private final ResourceBundleMessenger fResourceMessenger;
    private final PropertyChangeSupport fChangeSupport;
    
    private I fValue;
    
    public Input(I value, ResourceBundleMessenger resourceMessenger)
    {
        fChangeSupport = new PropertyChangeSupport(this);
        fValue = value;
        fResourceMessenger = resourceMessenger;
    }

    public ResourceBundleMessenger getLabelMessenger()
    {
        return fResourceMessenger;
    }
    
    public I getValue()
    {
        return fValue;
    }
    
    public void setValue(I value)
    {
        Object oldValue = fValue;
        fValue = value;
        
        // PropertyChangeSupport skips the event when old and new are equal and non-null. Arrays
        // compare by identity, so a new char[] with the same contents still fires, and so does
        // null to null.
        fChangeSupport.firePropertyChange("value", oldValue, fValue); //$NON-NLS-1$
    }

    public void addChangeListener(PropertyChangeListener listener)
    {
        fChangeSupport.addPropertyChangeListener(listener);
    }
    
    public void removeChangeListener(PropertyChangeListener listener)
    {
        fChangeSupport.removePropertyChangeListener(listener);
    }
}
