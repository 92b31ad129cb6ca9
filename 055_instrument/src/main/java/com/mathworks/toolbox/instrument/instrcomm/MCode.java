package com.mathworks.toolbox.instrument.instrcomm;

import com.mathworks.toolbox.instrument.Instrument;

/**
 * A line of M code that repeats a step taken on an instrument object, held in the variable obj.
 */
public abstract class MCode {

    protected final Instrument instrument;

    protected MCode(Instrument instrument) {
        this.instrument = instrument;
    }

    public abstract String getCode();
}
