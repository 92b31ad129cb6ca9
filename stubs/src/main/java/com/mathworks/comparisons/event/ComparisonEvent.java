/*
 * Stand-in for the host comparison tool's event (com.mathworks.comparisons.event.ComparisonEvent).
 */
package com.mathworks.comparisons.event;

public class ComparisonEvent {
    private final Object fEventData;

    public ComparisonEvent(Object eventData) {
        fEventData = eventData;
    }

    public Object getEventData() {
        return fEventData;
    }
}
