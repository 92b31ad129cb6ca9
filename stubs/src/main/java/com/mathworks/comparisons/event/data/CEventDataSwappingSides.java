/*
 * Stand-in for the host comparison tool's event swapping sides
 * (com.mathworks.comparisons.event.data.CEventDataSwappingSides).
 */
package com.mathworks.comparisons.event.data;

import com.mathworks.comparisons.event.ComparisonEventData;

public final class CEventDataSwappingSides extends ComparisonEventData<Object> {
    private static final CEventDataSwappingSides INSTANCE = new CEventDataSwappingSides();

    private CEventDataSwappingSides() {
        super("SwappingSides", null);
    }

    public static CEventDataSwappingSides getInstance() {
        return INSTANCE;
    }
}
