/*
 * Lists every file in the results. select computes each file's status once and stores it in
 * fFileMap, and sortItems then orders files by that stored status. Because sortItems reads
 * fFileMap, it needs select to have run first, as prepareForDisplay ensures.
 */
package com.mathworks.toolbox.slproject.project.GUI.upgrade.view.widgets.report.filters;

import com.mathworks.toolbox.slproject.project.GUI.upgrade.view.widgets.UpgradeWidgetUtils;
import com.mathworks.toolbox.slproject.project.GUI.upgrade.view.widgets.report.UpgradeResultInterpreter;
import com.mathworks.toolbox.slproject.project.upgrade.check.UpgradeResult;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DefaultReportFilter extends AbstractReportFilter {

    /**
     * The LinkedHashMap keeps the order of r.getFiles(). It lives as long as the filter, and
     * select only adds entries or overwrites the status of a file it has seen before.
     */
    private Map<File, UpgradeResultInterpreter.UpgradeStatus> fFileMap = new LinkedHashMap<File, UpgradeResultInterpreter.UpgradeStatus>();

    @Override
    public Set<File> select(UpgradeResult r) {
        for (File f : r.getFiles()) {
            UpgradeResultInterpreter.UpgradeStatus upgradePathStatus = UpgradeResultInterpreter.getStatus(f, r);
            fFileMap.put(f, upgradePathStatus);
        }

        // The key set is a view of fFileMap, not a separate copy.
        return fFileMap.keySet();
    }

    @Override
    public List<File> sortItems(Set<File> filesWithConcern) {
        List<File> filesToDisplay = new ArrayList<File>(filesWithConcern);

        // Sort by status
        Collections.sort(filesToDisplay, new Comparator<File>() {
            public int compare(File p1, File p2) {
                // Sorts in ascending order of getPriorityForStatusIcon, so UNDEFINED comes first
                // and PASS or FIXED comes last, looked up from the statuses that select stored.
                return Integer.compare(UpgradeResultInterpreter.getPriorityForStatusIcon(fFileMap.get(p1)),
                                                     UpgradeResultInterpreter.getPriorityForStatusIcon(fFileMap.get(p2)));
            }
        });
        return filesToDisplay;
    }

    @Override
    public void sortItemDetails(List<File> filesToDisplay) {
    }

    @Override
    public String getID() {
        return UpgradeWidgetUtils.getUpgradeResource("project.upgrade.result.filter.default");
    }

}
