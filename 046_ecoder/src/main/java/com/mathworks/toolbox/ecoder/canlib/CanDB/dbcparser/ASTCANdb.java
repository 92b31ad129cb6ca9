package com.mathworks.toolbox.ecoder.canlib.CanDB.dbcparser;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A parsed CAN dbc file: its messages in file order.
 */
public class ASTCANdb {
    final Vector<ASTMessage> messages = new Vector<ASTMessage>();

    public Enumeration getMessages() {
        return Collections.enumeration(messages);
    }
}
