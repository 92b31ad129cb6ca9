package com.mathworks.toolbox.distcomp.util.security;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public enum EncryptionAlgorithm
{
    // No encryption
    NONE,
    // Single RSA keys of various sizes
    RSA1024,
    RSA2048,
    RSA4096,
    // AES keys of various sizes
    AES128,
    AES192,
    AES256,
    // Bootstrap: use asymmetric encryption to bootstrap a symmetric session key
    //            used for all future communication during the session
    BOOTSTRAP_RSA2048_AES128,
    BOOTSTRAP_RSA4096_AES128,
    BOOTSTRAP_RSA2048_AES192,
    BOOTSTRAP_RSA4096_AES192,
    BOOTSTRAP_RSA2048_AES256,
    BOOTSTRAP_RSA4096_AES256;

    /**
     * Filled once in the static block below and handed out only as a read-only view, so callers
     * cannot change it.
     */
    private static final List<EncryptionAlgorithm> PREFERRED_USE_LIST = new ArrayList<>();

    static {
        PREFERRED_USE_LIST.add(BOOTSTRAP_RSA4096_AES128);
    }

    /**
     * The returned view rejects add or remove with UnsupportedOperationException.
     */
    public static List<EncryptionAlgorithm> getPreferredAlgorithms() {
        return Collections.unmodifiableList( PREFERRED_USE_LIST );
    }
}
