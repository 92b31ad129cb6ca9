package com.mathworks.toolbox.instrument;

/**
 * Told when a property of an instrument object is set; registered with
 * Instrument.addPropertyChangedListener.
 */
public interface PropertyChangedListener {

    void propertyChanged(Instrument instrument, String name, Object value);
}
