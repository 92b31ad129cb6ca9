/*
 * Builds a grouping table model whose row-limit setting is read from the file list view row-limit
 * preference.
 */
package com.mathworks.toolbox.slproject.project.GUI.explorer.treeview;

import com.mathworks.toolbox.slproject.project.prefs.global.ui.FileListViewRowLimitPreference;
import com.mathworks.widgets.WorkMonitor;
import com.mathworks.widgets.grouptable.GroupingTableConfiguration;
import com.mathworks.widgets.grouptable.GroupingTableModel;

public class ProjectGroupingTableModel<T> extends GroupingTableModel<T> {
    public ProjectGroupingTableModel(GroupingTableConfiguration<T> configuration, WorkMonitor workMonitor) {
        super(configuration, workMonitor, new IntegerSettingRetriever() {
            public Integer getSetting() {
                // Creates a new preference object on each call, so the setting is read again every
                // time the model asks for it.
                return new FileListViewRowLimitPreference().getValue();
            }
        });
    }
}
