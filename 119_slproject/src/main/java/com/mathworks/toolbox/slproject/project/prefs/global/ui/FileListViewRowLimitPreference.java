/*
 * Defines an integer preference item for a file list row limit of 5000 by default. It also builds
 * the overflow message for a GroupingTable, filled with the current limit.
 */
package com.mathworks.toolbox.slproject.project.prefs.global.ui;

import com.mathworks.toolbox.slproject.project.prefs.global.grouping.IntegerKeyedPreferenceItem;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;
import com.mathworks.widgets.grouptable.GroupingTable;

public class FileListViewRowLimitPreference extends IntegerKeyedPreferenceItem
{
    public static final String PREF_SUBKEY = "FileListViewRowLimit";

    public static final Integer DEFAULT_VALUE = 5000;

    public FileListViewRowLimitPreference()
    {
        super(PREF_SUBKEY, DEFAULT_VALUE);
    }

    public String getName()
    {
        return SlProjectResources.getString("prefs.ui.fileListViewRowLimit");
    }

    public void restoreDefault()
    {
        setValue(DEFAULT_VALUE);
    }
    
    public GroupingTable.MessageFactory getOverflowMessageCreator(){
        return new GroupingTable.MessageFactory(){
            // getValue is read each time create runs, not when the factory is built, so a limit
            // changed later shows up in the message; with the default, the text is filled with
            // 5000.
            public String create() {
                return SlProjectResources.getString("ui.projectFileTreeControl.rowLimitReached", 
                                                    Integer.toString(getValue()));
            }};
    }
}
