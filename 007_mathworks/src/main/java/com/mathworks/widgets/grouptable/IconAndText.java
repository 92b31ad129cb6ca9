/*
 * Holds an icon and a text, both set once in the constructor and returned as given, with no null
 * checks.
 */
package com.mathworks.widgets.grouptable;

import javax.swing.Icon;

public final class IconAndText
{
    private final String fText;
    private final Icon fIcon;

    public IconAndText(final Icon icon, final String text)
    {
        fText = text;
        fIcon = icon;
    }

    public String getText()
    {
        return fText;
    }

    public Icon getIcon()
    {
        return fIcon;
    }
}
