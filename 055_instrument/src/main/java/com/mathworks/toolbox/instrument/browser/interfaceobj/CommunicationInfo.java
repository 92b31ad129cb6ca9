package com.mathworks.toolbox.instrument.browser.interfaceobj;

import com.mathworks.toolbox.instrument.Instrument;
import com.mathworks.toolbox.instrument.browser.objects.BrowserObject;

/**
 * What a communication page knows of its instrument: an instrument object, or a hardware
 * instrument (browser object) whose object is made when it is first used.
 */
public class CommunicationInfo {

    private final Instrument instrumentObject;

    private final BrowserObject browserObject;

    public CommunicationInfo(Instrument instrumentObject) {
        this.instrumentObject = instrumentObject;
        this.browserObject = null;
    }

    public CommunicationInfo(BrowserObject browserObject) {
        this.instrumentObject = null;
        this.browserObject = browserObject;
    }

    /** The instrument object; for a hardware instrument, the one made for it (or null). */
    public Instrument getInstrumentObject() {
        return browserObject != null ? browserObject.getInstrumentObject() : instrumentObject;
    }

    /** The hardware instrument, or null for an instrument object's info. */
    public BrowserObject getBrowserObject() {
        return browserObject;
    }
}
