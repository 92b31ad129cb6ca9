package com.mathworks.toolbox.ecoder.canlib.CanDB.dbcparser;

/**
 * A CAN dbc file does not follow the format; the message names the line.
 */
public class ParseException extends Exception {
    public ParseException(String message) {
        super(message);
    }
}
