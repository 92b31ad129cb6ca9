/*
 * String key-value store for preferences with per-key listeners. isStored tells an absent key
 * apart from a stored one.
 */
package com.mathworks.toolbox.slproject.project.prefs;

import com.mathworks.toolbox.slproject.project.prefs.grouping.PreferenceItemListener;

public interface PreferenceStorage
{
    boolean isStored(String key);

    String getString(String key);

    void setString(String key, String value);

    void addListener(PreferenceItemListener listener, String key);

    void removeListener(PreferenceItemListener listener, String key);
}
