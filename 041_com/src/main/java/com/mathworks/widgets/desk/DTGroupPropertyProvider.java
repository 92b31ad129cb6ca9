/*
 * Contract for a keyed store of group properties that reports changes to property-change
 * listeners; DTGroupBase implements it, and DTGroupEvent reads titles through it.
 */
package com.mathworks.widgets.desk;

import java.beans.PropertyChangeListener;

public interface DTGroupPropertyProvider {
    void putGroupProperty(DTProperty property, Object value);

    Object getGroupProperty(DTProperty property);

    void addPropertyChangeListener(PropertyChangeListener listener);

    void removePropertyChangeListener(PropertyChangeListener listener);

    PropertyChangeListener[] getPropertyChangeListeners();
}
