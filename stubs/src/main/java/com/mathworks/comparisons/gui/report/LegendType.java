/*
 * Stand-in for the host comparison tool's kind of legend a report shows
 * (com.mathworks.comparisons.gui.report.LegendType).
 */
package com.mathworks.comparisons.gui.report;

public enum LegendType {
    NONE
}
