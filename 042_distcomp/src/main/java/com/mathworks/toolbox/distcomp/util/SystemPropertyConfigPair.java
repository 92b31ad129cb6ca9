package com.mathworks.toolbox.distcomp.util;

import java.io.Serializable;

/**
 * Holds related system property and config entry names for a given setting.
 * This class just holds the names - it does nothing else!
 */
public class SystemPropertyConfigPair implements Serializable {

    private final String fPropertyName;
    private final String fConfigName;

    public SystemPropertyConfigPair(final String propertyName,
                                    final String configName) {
        fPropertyName = propertyName;
        fConfigName = configName;
    }

    public String getPropertyName() {
        return fPropertyName;
    }

    public String getConfigName() {
        return fConfigName;
    }

    /**
     * Returns the text after the last dot; for example, "com.sun.jini.start.serviceName" gives
     * "serviceName". A name with no dot is returned whole.
     */
    public String getConfigKey() {
        return fConfigName.substring(fConfigName.lastIndexOf(".") + 1); // strip "com.sun.jini..."
    }
}
