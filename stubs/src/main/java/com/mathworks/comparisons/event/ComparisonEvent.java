/*
 * Stand-in for the host comparison tool's event (com.mathworks.comparisons.event.ComparisonEvent).
 */
package com.mathworks.comparisons.event;

public class ComparisonEvent {
    private final Object fSource;
    private final Object fEventData;

    public ComparisonEvent(Object eventData) {
        this(null, eventData);
    }

    public ComparisonEvent(Object source, Object eventData) {
        fSource = source;
        fEventData = eventData;
    }

    public Object getSource() {
        return fSource;
    }

    public Object getEventData() {
        return fEventData;
    }
}
