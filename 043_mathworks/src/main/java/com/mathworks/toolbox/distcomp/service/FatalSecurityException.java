package com.mathworks.toolbox.distcomp.service;

import java.security.GeneralSecurityException;

/**
 * A {@code RuntimeException} thrown if an unrecoverable security error occurs.
 */
@SuppressWarnings("serial")
class FatalSecurityException extends RuntimeException {
    
    /**
     * Unchecked, so callers need not declare it; the original security exception is kept as the
     * cause.
     */
    FatalSecurityException(GeneralSecurityException eExc) {
        super(eExc);
    }
}
