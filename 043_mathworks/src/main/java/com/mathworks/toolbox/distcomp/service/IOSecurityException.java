/*
 * An IOException for security failures; both constructors attach the cause with initCause, and one
 * also sets a message.
 */
package com.mathworks.toolbox.distcomp.service;

import java.io.IOException;

public class IOSecurityException extends IOException {
    public IOSecurityException(String message, Throwable cause) {
        super(message);
        this.initCause(cause);
    }

    public IOSecurityException(Throwable cause) {
        this.initCause(cause);
    }
}
