package com.mathworks.toolbox.instrument.instrcomm;

import com.mathworks.toolbox.instrument.Instrument;

/**
 * Delete the object.
 */
public class ObjectDeletedRow extends MCode {

    public ObjectDeletedRow(Instrument instrument) {
        super(instrument);
    }

    public String getCode() {
        return "delete(obj);";
    }
}
