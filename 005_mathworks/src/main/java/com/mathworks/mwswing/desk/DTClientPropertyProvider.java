package com.mathworks.mwswing.desk;

import java.beans.PropertyChangeListener;

/**
 * Properties which belong to a client and which should be reflected by the
 * Desktop so that it may grant (or deny) certain permissions.
 *
 */
public interface DTClientPropertyProvider {
    /**
     * Keys and values are untyped Objects, so callers must cast whatever they read back through
     * getClientProperty.
     */
    public void putClientProperty(Object key, Object value);

    public Object getClientProperty(Object key);

    public void addPropertyChangeListener(PropertyChangeListener listener);

    public void removePropertyChangeListener(PropertyChangeListener listener);


}
