/*
 * Defines the contract for holding a default profile name and notifying java.beans listeners. The
 * constant is a property name that listeners can register for through the two-argument add method.
 */
package com.mathworks.toolbox.distcomp.ui.profile.model;

public interface DefaultProfileName
{
    public static final String DEFAULT_PROFILE_NAME_CHANGED_PROPERTY = "DefaultProfileNameChanged";
    
    public String getDefaultProfileName();
    
    public void setDefaultProfileName( String profile );

    public void addPropertyChangeListener( java.beans.PropertyChangeListener listener );

    public void addPropertyChangeListener( String propertyName, java.beans.PropertyChangeListener listener );

    public void removePropertyChangeListener( java.beans.PropertyChangeListener listener );
}
