/*
 * Stand-in for the host comparison tool's comparison of two items as text
 * (com.mathworks.comparisons.compare.concr.TextComparison), a whole tool with its report window,
 * not rebuilt: it holds the comparison's items and parameters and draws no report.
 */
package com.mathworks.comparisons.compare.concr;

import com.mathworks.comparisons.compare.ComparisonData;
import com.mathworks.comparisons.gui.SwingDTClientPlugin;
import com.mathworks.comparisons.gui.report.ReportCustomization;

public class TextComparison implements SwingDTClientPlugin {
    private final ComparisonData fData;

    public TextComparison(ComparisonData data) {
        fData = data;
    }

    @Override
    public void compareAndDisplay() {
    }

    @Override
    public ReportCustomization getDecorator() {
        return null;
    }

    @Override
    public void dispose() {
    }
}
