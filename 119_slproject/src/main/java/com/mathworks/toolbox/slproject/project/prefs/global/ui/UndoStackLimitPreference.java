/*
 * Defines an integer preference item with the sub key UndoStackLimit and a public default of 200.
 * getName returns a localized label, and restoreDefault sets the value back to 200 with setValue.
 * FileViewPreferenceGroup lists it second.
 */
package com.mathworks.toolbox.slproject.project.prefs.global.ui;

import com.mathworks.toolbox.slproject.project.prefs.global.grouping.IntegerKeyedPreferenceItem;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

public class UndoStackLimitPreference extends IntegerKeyedPreferenceItem
{
    public static final String PREF_SUBKEY = "UndoStackLimit";

    public static final Integer DEFAULT_VALUE = 200;

    public UndoStackLimitPreference()
    {
        super(PREF_SUBKEY, DEFAULT_VALUE);
    }

    public String getName()
    {
        return SlProjectResources.getString("prefs.ui.undoStackLimit");
    }

    public void restoreDefault()
    {
        setValue(DEFAULT_VALUE);
    }
}
