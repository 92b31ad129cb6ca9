/*
 * Checked exception that carries only a text message.
 */
package com.mathworks.toolbox.distcomp.worker;

public class MATLABCallException extends Exception {
    public MATLABCallException(String message) {
        super(message);
    }
}
