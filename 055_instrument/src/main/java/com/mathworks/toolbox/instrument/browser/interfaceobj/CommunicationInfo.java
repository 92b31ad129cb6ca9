package com.mathworks.toolbox.instrument.browser.interfaceobj;

import com.mathworks.toolbox.instrument.Instrument;

/**
 * What a communication page knows of its instrument object.
 */
public class CommunicationInfo {

    private final Instrument instrumentObject;

    public CommunicationInfo(Instrument instrumentObject) {
        this.instrumentObject = instrumentObject;
    }

    public Instrument getInstrumentObject() {
        return instrumentObject;
    }
}
