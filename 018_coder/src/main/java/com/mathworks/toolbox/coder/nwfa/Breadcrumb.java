/*
 * Title, short title and icon for one step of a breadcrumb bar, plus a position index that
 * BreadcrumbBarModel assigns when it builds its list.
 */
package com.mathworks.toolbox.coder.nwfa;

import javax.swing.Icon;

public class Breadcrumb
{
    private final String fTitle;
    private final String fShortTitle;
    private final Icon fIcon;
    /**
     * Stays 0 until set, and only same-package code can set it. A breadcrumb placed in a second
     * model takes that model's index.
     */
    private int fIndex;

    public Breadcrumb(final String title,
                      final String shortTitle,
                      final Icon icon)
    {
        this.fTitle = title;
        this.fShortTitle = shortTitle;
        this.fIcon = icon;
    }

    public String getTitle()
    {
        return fTitle;
    }

    public String getShortTitle()
    {
        return fShortTitle;
    }

    public Icon getIcon()
    {
        return fIcon;
    }

    public final int getIndex()
    {
        return fIndex;
    }

    final void setIndex(final int index)
    {
        this.fIndex = index;
    }
}
