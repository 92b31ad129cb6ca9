package com.mathworks.toolbox.distcomp.mjs.worker.matlab;

/**
 * An exception which signals that a license error has occurred.
 */
public class MatlabLicenseErrorException extends Exception {
    /**
     * Package-private, so only classes in this package create it.
     */
    MatlabLicenseErrorException(String message) {
        super(message);
    }
}
