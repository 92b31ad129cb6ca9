/*
 * Receives text messages; each implementation decides where a message goes.
 */
package com.mathworks.toolbox.rptgenxmlcomp.util;

public interface MessageHandler {
    public void handle(String message);
}
