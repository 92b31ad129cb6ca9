package com.mathworks.toolbox.rptgenxmlcomp.gui.treereport;

/**
 * Interface specifying a set of hooks useful for observing the report's decoration cycle.
 */
public interface ComparisonReportListener {

    /**
     * Executed after the comparison report has been fully decorated.
     */
    void finishedDecoration();

    /**
     * Executed before the comparison report is destroyed.
     */
    void commencingDestruction();
}
