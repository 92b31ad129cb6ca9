package com.mathworks.cmlink.api;

/*
 * Stand-in for the host's source-control link library (com.mathworks.cmlink.api), not served by any
 * registry: the checked exception a source-control operation fails with.
 */
public class ConfigurationManagementException extends Exception {
    public ConfigurationManagementException(String message) {
        super(message);
    }

    public ConfigurationManagementException(Throwable cause) {
        super(cause);
    }

    public ConfigurationManagementException(String message, Throwable cause) {
        super(message, cause);
    }
}
