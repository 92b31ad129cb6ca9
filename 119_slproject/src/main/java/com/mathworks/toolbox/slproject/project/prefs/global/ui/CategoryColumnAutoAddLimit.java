/*
 * Defines an integer preference item under the sub key CategoryColumnAutoAddLimit with a default
 * of 12. getName gives a localized label, and restoreDefault writes 12 back through setValue.
 * FileViewPreferenceGroup lists it first.
 */
package com.mathworks.toolbox.slproject.project.prefs.global.ui;

import com.mathworks.toolbox.slproject.project.prefs.global.grouping.IntegerKeyedPreferenceItem;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

public class CategoryColumnAutoAddLimit extends IntegerKeyedPreferenceItem
{
    private static final String PREF_SUBKEY = "CategoryColumnAutoAddLimit";
    private static final Integer DEFAULT_VALUE = 12;

    public CategoryColumnAutoAddLimit()
    {
        super(PREF_SUBKEY, DEFAULT_VALUE);
    }

    public String getName()
    {
        return SlProjectResources.getString("prefs.ui.categoryAutoAddLimit");
    }

    public void restoreDefault()
    {
        setValue(DEFAULT_VALUE);
    }
}
