/*
 * Stand-in for the host comparison tool's event "comparison started"
 * (com.mathworks.comparisons.event.data.CEventDataComparisonStarted).
 */
package com.mathworks.comparisons.event.data;

import com.mathworks.comparisons.event.ComparisonEventData;

public final class CEventDataComparisonStarted extends ComparisonEventData<Object> {
    private static final CEventDataComparisonStarted INSTANCE = new CEventDataComparisonStarted();

    private CEventDataComparisonStarted() {
        super("ComparisonStarted", null);
    }

    public static CEventDataComparisonStarted getInstance() {
        return INSTANCE;
    }
}
