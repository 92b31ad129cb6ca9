package com.mathworks.toolbox.rptgenxmlcomp.comparison.util;

/**
 * Receives messages of type T.
 *
 */
public interface MessageListener<T> {
    /**
     * Delivers one message per call.
     */
    void sendMessage(T message);
}
