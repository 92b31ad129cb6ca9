package com.mathworks.toolbox.distcomp.util;

/**
 * To indicate any configuration file exceptions relevant to the ServiceStarter class
 */
public class ConfigurationFileServiceStarterException extends ServiceStarterException {

    public ConfigurationFileServiceStarterException(final String message) {
        super(message);
    }

    public ConfigurationFileServiceStarterException(final String message,
                                                    final Throwable cause) {
        super(message, cause);
    }

    public ConfigurationFileServiceStarterException(final Throwable cause) {
        super("Error reading from configuration file", cause);
    }
}
