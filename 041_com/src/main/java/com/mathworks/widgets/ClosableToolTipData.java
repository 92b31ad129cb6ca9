/*
 * Holds a tooltip's name, text and optional icon, and ties a closed flag in Prefs to the name. A
 * null name makes the tooltip not closable: no preference key exists, isPreferenceSetToClose
 * returns false and setPreferenceToClose does nothing.
 */
package com.mathworks.widgets;

import com.mathworks.services.Prefs;

import javax.swing.Icon;

public final class ClosableToolTipData
{
    private final String fName;
    private final Icon fIcon;
    private final String fText;
    private final String fPreferenceKey;
    
    
    public ClosableToolTipData(final String text)
    {
        this(null, text);
    }
    
    
    public ClosableToolTipData(final String name,
                               final String text)
    {
        this(name, text, null);
    }
    
    
    public ClosableToolTipData(final String name,
                               final String aText,
                               final Icon icon)
    {
        fName = name;
        fText = aText;
        fIcon = icon;
        // The key is the name with a fixed prefix, so name "Help" gives "ClosedToolTipHelp";
        // tooltips sharing a name share the same flag.
        fPreferenceKey = fName == null ? null : "ClosedToolTip" + fName;
    }


    public boolean isClosable()
    {
        return fPreferenceKey != null;
    }
    
    
    public String getName()
    {
        return fName;
    }

    
    public String getText()
    {
        return fText;
    }

    
    public Icon getIcon()
    {
        return fIcon;
    }

    
    public boolean isPreferenceSetToClose()
    {
        return fPreferenceKey != null && Prefs.getBooleanPref(fPreferenceKey);
    }

    
    public void setPreferenceToClose(final boolean isClosed)
    {
        if (fPreferenceKey != null) {
            Prefs.setBooleanPref(fPreferenceKey, isClosed);
        }
    }

    
    public String toString()
    {
        return fText;
    }
    
    
    public int hashCode()
    {
        // Hashes the name only; objects that are equal have equal names, so this agrees with
        // equals.
        return fName == null ? 0 : fName.hashCode();
    }
    
    
    public boolean equals(final Object that)
    {
        return that instanceof ClosableToolTipData &&
               equals(this.getText(), ((ClosableToolTipData) that).getText()) &&
               equals(this.getName(), ((ClosableToolTipData) that).getName());
    }
    
    
    private static boolean equals(final String s1,
                                  final String s2)
    {
        // Null-safe compare: two nulls are equal, one null against a value is not.
        return (s1 == null && s2 == null) ||
               (s1 != null && s2 != null && s1.equals(s2));
    }
}
