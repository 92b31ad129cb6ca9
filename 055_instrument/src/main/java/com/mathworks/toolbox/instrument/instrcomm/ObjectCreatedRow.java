package com.mathworks.toolbox.instrument.instrcomm;

import com.mathworks.toolbox.instrument.Instrument;

/**
 * An object that was created, found by its name.
 */
public class ObjectCreatedRow extends MCode {

    public ObjectCreatedRow(Instrument instrument) {
        super(instrument);
    }

    public String getCode() {
        return "obj = instrfind('Name', '" + instrument.getName().replace("'", "''") + "');";
    }
}
