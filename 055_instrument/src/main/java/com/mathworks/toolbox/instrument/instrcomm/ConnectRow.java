package com.mathworks.toolbox.instrument.instrcomm;

import com.mathworks.toolbox.instrument.Instrument;

/**
 * Connect the object.
 */
public class ConnectRow extends MCode {

    public ConnectRow(Instrument instrument) {
        super(instrument);
    }

    public String getCode() {
        return "fopen(obj);";
    }
}
