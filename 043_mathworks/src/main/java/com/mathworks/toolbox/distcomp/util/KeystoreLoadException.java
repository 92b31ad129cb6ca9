package com.mathworks.toolbox.distcomp.util;

/**
 * KeystoreLoadException.java
 * 
 * An exception that occurs if the keystore fails to load for some reason.
 */
public class KeystoreLoadException extends Exception
{
    /**
     * Checked, unlike FatalKeystoreException; the message points at where the shared secret file
     * should be.
     */
    public KeystoreLoadException(Throwable cause)
    {
        super("The shared secret file could not be read successfully.  Make sure that\n"
                + "a shared secret file has been created and copied to the location set in\n"
                + "the mdce_def file.", cause);
    }
}
