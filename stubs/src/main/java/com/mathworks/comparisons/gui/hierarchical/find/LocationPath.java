/*
 * Stand-in for the host comparison tool's place in a report
 * (com.mathworks.comparisons.gui.hierarchical.find.LocationPath): the path of segments from the report's
 * comparison down to the item found, segment 0 being the comparison.
 */
package com.mathworks.comparisons.gui.hierarchical.find;

public interface LocationPath {
    int length();

    Object getSegment(int index);
}
