package com.mathworks.toolbox.distcomp.ui.model;

import java.beans.PropertyChangeListener;

/**
 * Where the value of a Property is kept; it tells its listeners when the value changes.
 */
public interface PropertyStorage {

    Object get();

    void set(Object value);

    void addPropertyChangeListener(PropertyChangeListener listener);

    void removePropertyChangeListener(PropertyChangeListener listener);

    void firePropertyChange(String propertyName, Object oldValue, Object newValue);
}
