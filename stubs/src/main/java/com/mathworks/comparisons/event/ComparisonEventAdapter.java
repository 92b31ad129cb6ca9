/*
 * Stand-in for the host comparison tool's empty event listener (com.mathworks.comparisons.event.ComparisonEventAdapter).
 */
package com.mathworks.comparisons.event;

public class ComparisonEventAdapter implements ComparisonEventListener {
    @Override
    public void processEvent(ComparisonEvent event) {
    }
}
