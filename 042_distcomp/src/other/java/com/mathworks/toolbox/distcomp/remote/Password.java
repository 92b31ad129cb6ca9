/*
 * Holds a password as bytes; the char array and String forms are encoded with the platform default
 * charset through getBytes.
 */
package com.mathworks.toolbox.distcomp.remote;

public final class Password {
    private final byte[] fPassword;

    public Password(final byte[] password) {
        // The caller's array is kept as is and getPassword returns that same array, so both sides
        // share one array.
        fPassword = password;
    }

    public Password(final char[] password) {
        fPassword = new String(password).getBytes();
    }

    public Password(final String password) {
        fPassword = new String(password).getBytes();
    }

    public byte[] getPassword() {
        return fPassword;
    }

    public boolean isEmpty() {
        // Zero bytes counts as empty, which includes an empty char array or String passed to the
        // other constructors.
        return (fPassword.length == 0);
    }
}
