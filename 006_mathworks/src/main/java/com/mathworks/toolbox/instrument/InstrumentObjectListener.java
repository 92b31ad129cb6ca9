package com.mathworks.toolbox.instrument;

/**
 * Told when an instrument object is made or deleted; registered with
 * Instrument.addInstrumentObjectListener.
 */
public interface InstrumentObjectListener {

    void instrumentObjectAdded(Instrument instrument, String type, String name);

    void instrumentObjectDeleted(Instrument instrument, String type, String name);
}
