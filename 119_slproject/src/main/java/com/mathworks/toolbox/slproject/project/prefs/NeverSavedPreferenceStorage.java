/*
 * Keeps preferences only in an in-memory map for this object's lifetime. It accepts listeners but
 * ignores them, so no change is ever reported.
 */
package com.mathworks.toolbox.slproject.project.prefs;

import com.mathworks.toolbox.slproject.project.prefs.grouping.PreferenceItemListener;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NeverSavedPreferenceStorage implements PreferenceStorage
{
    /**
     * ConcurrentHashMap rejects null keys and values, so setString with null throws
     * NullPointerException. getString returns null for an absent key.
     */
    private final Map<String, String> fData = new ConcurrentHashMap<>();

    public boolean isStored(String key)
    {
        return fData.containsKey(key);
    }

    public String getString(String key)
    {
        return fData.get(key);
    }

    public void setString(String key, String value)
    {
        fData.put(key, value);
    }

    public void addListener(PreferenceItemListener listener, String key)
    {
        // Ignore.
    }

    public void removeListener(PreferenceItemListener listener, String key)
    {
        // Ignore.
    }
}
