package com.mathworks.toolbox.distcomp.ui.profile.model;

import java.beans.PropertyChangeListener;

/**
 * Gives the names of the profiles and tells its listeners when they change.
 */
public interface ProfileNamesProvider {

    String[] getProfileNames();

    void addPropertyChangeListener(PropertyChangeListener listener);

    void addPropertyChangeListener(String propertyName, PropertyChangeListener listener);

    void removePropertyChangeListener(PropertyChangeListener listener);
}
