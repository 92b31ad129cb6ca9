package com.mathworks.toolbox.instrument.instrcomm;

import com.mathworks.toolbox.instrument.Instrument;

/**
 * Disconnect the object.
 */
public class DisconnectRow extends MCode {

    public DisconnectRow(Instrument instrument) {
        super(instrument);
    }

    public String getCode() {
        return "fclose(obj);";
    }
}
