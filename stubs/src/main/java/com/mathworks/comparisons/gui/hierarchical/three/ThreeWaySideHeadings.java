/*
 * Stand-in for the host comparison tool's headings of the sides of a three-way merge view
 * (com.mathworks.comparisons.gui.hierarchical.three.ThreeWaySideHeadings).
 */
package com.mathworks.comparisons.gui.hierarchical.three;

import com.mathworks.comparisons.difference.ComparisonSide;
import com.mathworks.comparisons.difference.three.ThreeWayMergeChoice;

public class ThreeWaySideHeadings {
    /** Theirs, Base, Mine, Target. */
    public String getHeading(ComparisonSide side) {
        String name = ((ThreeWayMergeChoice) side).name();
        return name.charAt(0) + name.substring(1).toLowerCase();
    }
}
