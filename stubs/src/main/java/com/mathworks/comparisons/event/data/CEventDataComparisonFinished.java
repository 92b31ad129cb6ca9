/*
 * Stand-in for the host comparison tool's event comparison finished
 * (com.mathworks.comparisons.event.data.CEventDataComparisonFinished).
 */
package com.mathworks.comparisons.event.data;

import com.mathworks.comparisons.event.ComparisonEventData;

public final class CEventDataComparisonFinished extends ComparisonEventData<Object> {
    private static final CEventDataComparisonFinished INSTANCE = new CEventDataComparisonFinished();

    private CEventDataComparisonFinished() {
        super("ComparisonFinished", null);
    }

    public static CEventDataComparisonFinished getInstance() {
        return INSTANCE;
    }
}
