/*
 * Wraps the global Swing UIManager defaults and records earlier values per key, so that changes
 * can be reverted. Constructing it installs the system look and feel; any failure goes to the
 * handler, and the look and feel already active stays in use.
 */
package com.mathworks.wizard.ui.laf;

import com.google.inject.Inject;
import com.mathworks.wizard.ExceptionHandler;

import java.util.HashMap;
import java.util.Map;

import javax.swing.UIManager;

final class UIDefaultsTableImpl implements UIDefaultsTable
{
    private final Map<String, Object> undoMap = new HashMap<>();

    @Inject
    UIDefaultsTableImpl (ExceptionHandler handler)
    {
        final String defaultSystemLookAndFeelClassName = UIManager.getSystemLookAndFeelClassName();
        try
        {
            UIManager.setLookAndFeel(defaultSystemLookAndFeelClassName);
        }
        catch (Exception e)
        {
            handler.handleException(e);
        }
    }

    @Override
    public void setProperty (String key, Object value)
    {
        // Only the value seen just before the latest set of a key is kept; a key with no earlier
        // value records null.
        undoMap.put(key, UIManager.get(key));
        UIManager.put(key, value);
    }

    @Override
    public Object getProperty (String key)
    {
        return UIManager.get(key);
    }

    @Override
    public void undo ()
    {
        for (String key : undoMap.keySet())
        {
            // Putting a recorded null removes the key from the Swing defaults.
            UIManager.put(key, undoMap.get(key));
        }
    }
}
