package com.mathworks.mwswing.desk;

import java.beans.PropertyChangeListener;

/**
 * Keyed property store for a group, with change listeners for each update.
 */
public interface DTGroupPropertyProvider {
    void putGroupProperty(Object key, Object value);

    Object getGroupProperty(Object key);

    void addPropertyChangeListener(PropertyChangeListener listener);

    void removePropertyChangeListener(PropertyChangeListener listener);

    PropertyChangeListener[] getPropertyChangeListeners();
}
