/*
 * Base for report filters that turn an UpgradeManager's results into the ordered list of files the
 * report shows. prepareForDisplay fixes the order of steps: select, then sortItems, then a sort by
 * file name, then sortItemDetails. Subclasses supply those three steps and getID.
 */
package com.mathworks.toolbox.slproject.project.GUI.upgrade.view.widgets.report.filters;

import com.mathworks.mlwidgets.explorer.util.UiFileSystemUtils;
import com.mathworks.toolbox.slproject.project.upgrade.UpgradeManager;
import com.mathworks.toolbox.slproject.project.upgrade.check.UpgradeResult;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

public abstract class AbstractReportFilter implements ReportFilter {
    
    public List<File> prepareForDisplay(UpgradeManager manager) {
        
        // Select and sort files
        List<File> filesToDisplay = sortItems(select(manager.getResults()));

        // Sort based on base name
        Collections.sort(filesToDisplay, new Comparator<File>() {
            public int compare(File f1, File f2) {
                return UiFileSystemUtils.compareFileNamesForDisplay(f1.getName(), f2.getName());
            }
        });

        // Sort result details
        sortItemDetails(filesToDisplay);

        return filesToDisplay;
    }

    @Override
    public String toString() {
        // A filter's string form is its getID label.
        return getID();
    }
    
    public abstract Set<File> select(UpgradeResult r);

    public abstract List<File> sortItems(Set<File> filesWithConcern);

    public abstract void sortItemDetails(List<File> filesToDisplay);
    
}
