/*
 * Stand-in for the host comparison tool's "readable file of a source" property
 * (com.mathworks.comparisons.source.property.CSPropertyReadableLocation).
 */
package com.mathworks.comparisons.source.property;

public final class CSPropertyReadableLocation {
    private static final CSPropertyReadableLocation INSTANCE = new CSPropertyReadableLocation();

    private CSPropertyReadableLocation() {
    }

    public static CSPropertyReadableLocation getInstance() {
        return INSTANCE;
    }
}
