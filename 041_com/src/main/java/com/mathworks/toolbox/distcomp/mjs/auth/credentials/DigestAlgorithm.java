/*
 * Lists the password digest algorithms; fromValue maps an index in declaration order, 0 to SHA1
 * through 4 to PBKDF2_SHA256, and throws for any other index.
 */
package com.mathworks.toolbox.distcomp.mjs.auth.credentials;

public enum DigestAlgorithm
{
    SHA1,
    SHA256,
    SHA384,
    SHA512,
    PBKDF2_SHA256;

    public static DigestAlgorithm fromValue(int value) {
        return values()[value];
    }
}
