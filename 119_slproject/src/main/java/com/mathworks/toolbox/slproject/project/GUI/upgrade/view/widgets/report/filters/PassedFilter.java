/*
 * Lists the files that filterResultsByStatus returns for either PASS or FIXED. The result is
 * copied into a HashSet, so the displayed order comes only from the name sort in
 * prepareForDisplay.
 */
package com.mathworks.toolbox.slproject.project.GUI.upgrade.view.widgets.report.filters;

import com.mathworks.toolbox.slproject.project.GUI.upgrade.view.widgets.UpgradeWidgetUtils;
import com.mathworks.toolbox.slproject.project.GUI.upgrade.view.widgets.report.UpgradeResultInterpreter;
import com.mathworks.toolbox.slproject.project.upgrade.check.UpgradeResult;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PassedFilter extends AbstractReportFilter {

    @Override
    public Set<File> select(UpgradeResult r) {
        // FIXED is included with PASS, so this filter covers everything PassedWithFixesFilter
        // selects and more.
        return new HashSet<File>(UpgradeWidgetUtils.filterResultsByStatus(r, Arrays.asList(
            UpgradeResultInterpreter.UpgradeStatus.PASS, UpgradeResultInterpreter.UpgradeStatus.FIXED)));
    }

    @Override
    public List<File> sortItems(Set<File> filesWithConcern) {
        return new ArrayList<File>(filesWithConcern);
    }

    @Override
    public void sortItemDetails(List<File> filesToDisplay) {
    }

    @Override
    public String getID() {
        return UpgradeWidgetUtils.getUpgradeResource("project.upgrade.results.passed");
    }

}
