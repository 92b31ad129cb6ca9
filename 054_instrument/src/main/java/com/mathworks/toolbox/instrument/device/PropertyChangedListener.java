package com.mathworks.toolbox.instrument.device;

/**
 * Told when a property of a device object is set.
 */
public interface PropertyChangedListener {

    void propertyChanged(Object object, String propertyName, Object value);
}
