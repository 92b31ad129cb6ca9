/*
 * Stand-in for the host comparison tool's report customization (com.mathworks.comparisons.gui.report.ReportCustomization):
 * the type a comparison hands the report window; the built classes call none of its members yet.
 */
package com.mathworks.comparisons.gui.report;

public interface ReportCustomization {
}
