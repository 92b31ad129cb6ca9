package com.mathworks.toolbox.instrument.instrcomm;

import com.mathworks.toolbox.instrument.Instrument;

/**
 * The object, found by its name.
 */
public class NewObjectRow extends MCode {

    public NewObjectRow(Instrument instrument) {
        super(instrument);
    }

    public String getCode() {
        return "obj = instrfind('Name', '" + instrument.getName().replace("'", "''") + "');";
    }
}
