package com.mathworks.toolbox.rptgenxmlcomp.gui.treereport;

/**
 * No-op implementation of the {@link ComparisonReportListener} interface.
 */
public class ComparisonReportAdapter implements ComparisonReportListener {

    /**
     * Subclasses need to override only the hooks they care about.
     */
    @Override
    public void commencingDestruction() {
        // no-op
    }

    @Override
    public void finishedDecoration() {
        // no-op
    }
}
