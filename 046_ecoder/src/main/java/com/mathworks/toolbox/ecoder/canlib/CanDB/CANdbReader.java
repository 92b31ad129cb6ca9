package com.mathworks.toolbox.ecoder.canlib.CanDB;

import java.util.Enumeration;

/**
 * Reads the message definitions of a CAN database file.
 */
public interface CANdbReader {
    /** The database's messages, each a Message with its signals. */
    Enumeration messages();
}
