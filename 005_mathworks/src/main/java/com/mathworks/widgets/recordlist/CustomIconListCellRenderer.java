/*
 * Renders list cells as the default label, optionally setting the icon from an IRecordIconProvider
 * looked up by row index. setLastSelectedIndex stores one icon so that a lookup at index -1 reuses
 * it instead of asking the provider again.
 */
package com.mathworks.widgets.recordlist;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;

class CustomIconListCellRenderer extends DefaultListCellRenderer
{
    protected IRecordIconProvider fIconSource = null;
    protected boolean fShowIcons = false;
    protected Icon fLastSelectedIcon = null;


    CustomIconListCellRenderer(IRecordIconProvider iconSource)
    {
        this(iconSource , true);
    }

    CustomIconListCellRenderer(IRecordIconProvider iconSource , boolean showIcon)
    {
        super();
        fIconSource = iconSource;
        fShowIcons = showIcon;

    }

    public Component getListCellRendererComponent(JList list,
                                                  Object value,
                                                  int index,
                                                  boolean isSelected,
                                                  boolean cellHasFocus)
    {
        // The default renderer has already set the text and colors; its component is the renderer
        // itself, which is a JLabel.
        JLabel pReturnLabel = (JLabel)super.getListCellRendererComponent(list , value , index, isSelected, cellHasFocus);

        if(fShowIcons)
        {
            // For index -1 this returns the stored icon. A null result clears the label's icon.
            Icon subIcon = getIconForIndex(index);
            try
            {
                pReturnLabel.setIcon(subIcon);
            }
            catch(NullPointerException e)
            {

            }
        }

        return pReturnLabel;
    }

    public void setIconVisibility(boolean visible)
    {
        fShowIcons = visible;
    }

    public boolean getIconVisibility()
    {
        return fShowIcons;
    }

    /**
     * passing an index will save the Icon for that index so use -1 afterward
     * to use that Icon without getting a new one each time
     */
    public void setLastSelectedIndex(int index)
    {
        // Negative indices leave the stored icon unchanged. For example, setLastSelectedIndex(3)
        // stores the provider's icon for row 3, which later -1 lookups return.
        if(index > -1)
        {
            fLastSelectedIcon = getIconForIndex(index);
        }
    }

    protected Icon getIconForIndex(int index)
    {
        Icon returnIcon = null;

        if(index == -1)
        {
            returnIcon = fLastSelectedIcon;
        }
        else
        {
            // With no provider, any index other than -1 yields null, so the cell shows no icon.
            if(fIconSource != null)
            {
                returnIcon = fIconSource.getRecordIcon(index);
            }
        }

        return returnIcon;
    }
}
