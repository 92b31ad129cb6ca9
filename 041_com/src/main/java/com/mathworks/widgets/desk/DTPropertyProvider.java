package com.mathworks.widgets.desk;

import java.beans.PropertyChangeListener;

/**
 * Common access to properties kept either as client properties or as
 * group properties.
 */
interface DTPropertyProvider {

    void putProperty(DTProperty key, Object value);

    Object getProperty(DTProperty key);

    /**
     * DTPropertyBridge holds listeners weakly, so callers keep their own reference.
     */
    void addPropertyChangeListener(PropertyChangeListener listener);

    void removePropertyChangeListener(PropertyChangeListener listener);

}
