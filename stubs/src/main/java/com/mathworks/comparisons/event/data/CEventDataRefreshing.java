/*
 * Stand-in for the host comparison tool's event refreshing
 * (com.mathworks.comparisons.event.data.CEventDataRefreshing).
 */
package com.mathworks.comparisons.event.data;

import com.mathworks.comparisons.event.ComparisonEventData;

public final class CEventDataRefreshing extends ComparisonEventData<Object> {
    private static final CEventDataRefreshing INSTANCE = new CEventDataRefreshing();

    private CEventDataRefreshing() {
        super("Refreshing", null);
    }

    public static CEventDataRefreshing getInstance() {
        return INSTANCE;
    }
}
