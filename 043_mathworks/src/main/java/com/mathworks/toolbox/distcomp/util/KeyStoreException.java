package com.mathworks.toolbox.distcomp.util;

/**
 * ServiceStarterException subtype for key store failures; constructors only pass their arguments
 * through.
 */
public class KeyStoreException extends ServiceStarterException {
    public KeyStoreException(String msg) {
        super(msg);
    }

    public KeyStoreException(String msg, Throwable t) {
        super(msg, t);
    }

    public KeyStoreException(Throwable t) {
        super(t);
    }
}
