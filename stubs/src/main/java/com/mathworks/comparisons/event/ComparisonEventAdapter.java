/*
 * Stand-in for the host comparison tool's event listener base (com.mathworks.comparisons.event.ComparisonEventAdapter):
 * hands the refreshing and swapping-sides events on to their own methods, which do nothing here.
 */
package com.mathworks.comparisons.event;

import com.mathworks.comparisons.event.data.CEventDataRefreshing;
import com.mathworks.comparisons.event.data.CEventDataSwappingSides;

public class ComparisonEventAdapter implements ComparisonEventListener {
    @Override
    public void processEvent(ComparisonEvent event) {
        if (event.getEventData() == CEventDataRefreshing.getInstance()) {
            refreshing();
        } else if (event.getEventData() == CEventDataSwappingSides.getInstance()) {
            swappingSides();
        }
    }

    public void refreshing() {
    }

    public void swappingSides() {
    }
}
