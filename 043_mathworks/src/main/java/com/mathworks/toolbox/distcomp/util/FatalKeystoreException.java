package com.mathworks.toolbox.distcomp.util;

/**
 * FatalKeystoreException.java
 * 
 * A fatal error occurred in attempting to read the keystore.
 */
public class FatalKeystoreException extends RuntimeException
{

    public FatalKeystoreException(String msg)
    {
        super(msg);
    }

    /**
     * Keeps t as the cause, but the message is fixed and does not repeat what t says.
     */
    public FatalKeystoreException(Throwable t)
    {
        super("Unable to read the shared secret file and therefore unable to proceed.", t);
    }
}
