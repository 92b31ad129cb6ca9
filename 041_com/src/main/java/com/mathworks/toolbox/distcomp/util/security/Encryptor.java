/*
 * Encrypts byte arrays; the native AES and RSA encryptors implement this contract.
 */
package com.mathworks.toolbox.distcomp.util.security;

import com.mathworks.toolbox.distcomp.mjs.auth.CryptoException;

public interface Encryptor {
    public byte[] encrypt( byte[] bytes ) throws CryptoException;

    public void destroy();
}
