/*
 * Stand-in for the host comparison tool's "report closed" event data
 * (com.mathworks.comparisons.event.data.CEventDataReportClosed).
 */
package com.mathworks.comparisons.event.data;

public final class CEventDataReportClosed {
    private static final CEventDataReportClosed INSTANCE = new CEventDataReportClosed();

    private CEventDataReportClosed() {
    }

    public static CEventDataReportClosed getInstance() {
        return INSTANCE;
    }
}
