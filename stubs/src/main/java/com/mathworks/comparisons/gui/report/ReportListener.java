/*
 * Stand-in for the host comparison tool's listener that a report customization hands its window
 * (com.mathworks.comparisons.gui.report.ReportListener); the built classes call none of its members.
 */
package com.mathworks.comparisons.gui.report;

public interface ReportListener {
}
