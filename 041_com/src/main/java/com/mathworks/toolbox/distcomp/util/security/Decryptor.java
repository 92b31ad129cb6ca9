/*
 * Decrypts byte arrays; the native AES, RSA and bootstrap decryptors implement this.
 */
package com.mathworks.toolbox.distcomp.util.security;

import com.mathworks.toolbox.distcomp.mjs.auth.CryptoException;

public interface Decryptor {
    public byte[] decrypt( byte[] bytes ) throws CryptoException;

    public void destroy();
}
