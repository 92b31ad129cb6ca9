package com.mathworks.toolbox.distcomp.service;

import java.security.GeneralSecurityException;

/**
 * Indicates a fatal problem related to security encountered at the server
 */
@SuppressWarnings("serial")
public class FatalSecurityException extends RuntimeException
{
    /**
     * Unchecked, so callers such as getSharedSecretCertificate need no throws clause.
     */
    FatalSecurityException(GeneralSecurityException gse)
    {
        super(gse);
    }
}
