package com.mathworks.toolbox.coder.hardware;

/**
 * Enumeration of hardware slots: production and target.
 */
public enum HardwareSlot {
    PRODUCTION,
    TARGET;

    /**
     * true maps to TARGET, false to PRODUCTION.
     */
    public static HardwareSlot slot(boolean target) {
        return target ? TARGET : PRODUCTION;
    }
}
