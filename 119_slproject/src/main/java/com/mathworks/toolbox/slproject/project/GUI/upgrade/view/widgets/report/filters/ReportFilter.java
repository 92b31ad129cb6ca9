/*
 * Contract for a report filter: produce the files to display from an UpgradeManager, and supply a
 * label.
 */
package com.mathworks.toolbox.slproject.project.GUI.upgrade.view.widgets.report.filters;

import com.mathworks.toolbox.slproject.project.upgrade.UpgradeManager;

import java.io.File;
import java.util.List;

public interface ReportFilter {

    List<File> prepareForDisplay(UpgradeManager pm);

    String getID();
    
}
