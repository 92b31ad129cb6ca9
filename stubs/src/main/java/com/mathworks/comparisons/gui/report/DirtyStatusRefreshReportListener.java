/*
 * Stand-in for the host comparison tool's report listener that has the report's items read their
 * dirty state again (com.mathworks.comparisons.gui.report.DirtyStatusRefreshReportListener); the report
 * stand-in calls no report listener, so it holds the items and the services only.
 */
package com.mathworks.comparisons.gui.report;

import com.mathworks.comparisons.main.ComparisonServiceSet;
import com.mathworks.comparisons.source.ComparisonSource;
import com.mathworks.toolbox.shared.computils.types.Retriever;

public class DirtyStatusRefreshReportListener implements ReportListener {
    private final Retriever<? extends Iterable<? extends ComparisonSource>> fSources;
    private final ComparisonServiceSet fServiceSet;

    public DirtyStatusRefreshReportListener(Retriever<? extends Iterable<? extends ComparisonSource>> sources,
                                            ComparisonServiceSet serviceSet) {
        fSources = sources;
        fServiceSet = serviceSet;
    }
}
