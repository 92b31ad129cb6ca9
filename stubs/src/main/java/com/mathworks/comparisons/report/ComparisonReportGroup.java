/*
 * Stand-in for the host comparison tool's group of open reports
 * (com.mathworks.comparisons.report.ComparisonReportGroup); no host desktop holds them here.
 */
package com.mathworks.comparisons.report;

public final class ComparisonReportGroup {
    private static final ComparisonReportGroup INSTANCE = new ComparisonReportGroup();

    private ComparisonReportGroup() {
    }

    public static ComparisonReportGroup getInstance() {
        return INSTANCE;
    }

    public Object getDesktop() {
        return null;
    }
}
