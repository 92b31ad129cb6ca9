package com.mathworks.toolbox.rptgenxmlcomp.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Sets JVM-wide system properties for a factory lookup and puts the previous values back.
 * Callers hold the lock on the instance from the set to the reset.
 */
public class SystemManager {

    private static final SystemManager INSTANCE = new SystemManager();

    private final Map<String, String> fPreviousValues = new HashMap<>();

    private SystemManager() {
    }

    public static SystemManager getInstance() {
        return INSTANCE;
    }

    public synchronized void setSystemProperty(final String key, final String value) {
        fPreviousValues.put(key, System.getProperty(key));
        System.setProperty(key, value);
    }

    public synchronized void resetSystemProperty(final String key) {
        final String previous = fPreviousValues.remove(key);
        if (previous == null) {
            System.clearProperty(key);
        } else {
            System.setProperty(key, previous);
        }
    }
}
