package com.mathworks.toolbox.instrument.instrcomm;

import com.mathworks.toolbox.instrument.Instrument;

/**
 * A property set on the object: text values quoted, numbers as they are.
 */
public class PropertyChangedRow extends MCode {

    private final String name;
    private final Object value;

    public PropertyChangedRow(Instrument instrument, String name, Object value) {
        super(instrument);
        this.name = name;
        this.value = value;
    }

    public String getCode() {
        String text = value instanceof Number ? value.toString()
            : "'" + String.valueOf(value).replace("'", "''") + "'";
        return "set(obj, '" + name + "', " + text + ");";
    }
}
