/*
 * Lists the files that filterResultsByStatus returns for ACTION_REQUIRED. The list keeps no sort
 * order of its own, so the name sort in prepareForDisplay sets the order shown.
 */
package com.mathworks.toolbox.slproject.project.GUI.upgrade.view.widgets.report.filters;

import com.mathworks.toolbox.slproject.project.GUI.upgrade.view.widgets.UpgradeWidgetUtils;
import com.mathworks.toolbox.slproject.project.GUI.upgrade.view.widgets.report.UpgradeResultInterpreter;
import com.mathworks.toolbox.slproject.project.upgrade.check.UpgradeResult;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NeedAttentionFilter extends AbstractReportFilter {

    @Override
    public Set<File> select(UpgradeResult r) {
        return new HashSet<File>(UpgradeWidgetUtils.filterResultsByStatus(r, UpgradeResultInterpreter.UpgradeStatus.ACTION_REQUIRED));
    }

    @Override
    public List<File> sortItems(Set<File> filesWithConcern) {
        // A HashSet has no defined order, so the order of this list is arbitrary until the later
        // name sort.
        return new ArrayList<File>(filesWithConcern);
    }

    @Override
    public void sortItemDetails(List<File> filesToDisplay) {
    }

    @Override
    public String getID() {
        // Uses the same resource key as the ACTION_REQUIRED label in getTranslatedStatus.
        return UpgradeWidgetUtils.getUpgradeResource("project.upgrade.results.actionRequired.titleCap");
    }

}
