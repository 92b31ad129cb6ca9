/*
 * Stand-in for the host comparison tool's colour of each side of a merge view
 * (com.mathworks.comparisons.prefs.DiffColorCollection).
 */
package com.mathworks.comparisons.prefs;

import com.mathworks.comparisons.difference.ComparisonSide;

import java.awt.Color;
import java.util.Map;

public class DiffColorCollection {
    private final Map<ComparisonSide, Color> fColors;

    public DiffColorCollection(Map<ComparisonSide, Color> colors) {
        fColors = colors;
    }

    public Color getColor(ComparisonSide side) {
        return fColors.get(side);
    }
}
