/*
 * Callback that ProjectInstancePreferenceStorage calls, without arguments, after a stored value
 * changes.
 */
package com.mathworks.toolbox.slproject.project.prefs.grouping;

public interface PreferenceItemListener {
    void preferenceChanged();
}
