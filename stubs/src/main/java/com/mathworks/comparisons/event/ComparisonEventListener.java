/*
 * Stand-in for the host comparison tool's event listener (com.mathworks.comparisons.event.ComparisonEventListener).
 */
package com.mathworks.comparisons.event;

public interface ComparisonEventListener {
    void processEvent(ComparisonEvent event);
}
