/*
 * A list cell renderer that adds a per-row icon from an IRecordIconProvider to the default label
 * when icons are shown. Index -1 uses the icon remembered by setLastSelectedIndex, so a value
 * rendered outside any row can still show the last selected record's icon.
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
		this(iconSource, true);
	}
	
	CustomIconListCellRenderer(IRecordIconProvider iconSource, boolean showIcons)
	{
		super();
		fIconSource = iconSource;
		fShowIcons = showIcons;
	}
	
	public Component getListCellRendererComponent(JList list, 
			   Object value, 
			   int index, 
			   boolean isSelected, 
			   boolean cellHasFocus ) 
	{
		JLabel result = (JLabel)super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		if (fShowIcons)
		{
			Icon myIcon = getIconForIndex(index);
			try
			{
				result.setIcon(myIcon);
			}
			catch(NullPointerException npe)
			{
			}
		}
		return result;
	}
	
	public void setIconVisibility(boolean shouldVis)
	{
		fShowIcons = shouldVis;
	}
	
	public boolean getIconVisibility()
	{
		return fShowIcons;
	}
	
	public void setLastSelectedIndex(int index)
	{
		// Negative indices are ignored, keeping the previously remembered icon.
		if(index>-1)
			fLastSelectedIcon = getIconForIndex(index);
	}
	
	protected Icon getIconForIndex(int index)
	{
		Icon result = null;
		
		if (index == -1)
		{
			result = fLastSelectedIcon;
		}
		else if(fIconSource!=null)
		{
			// With no icon source, a row index yields null and the label shows no icon.
			result = fIconSource.getRecordIcon(index);
		}
		return result;
	}
	
}
