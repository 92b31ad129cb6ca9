package com.mathworks.widgets.recordlist;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;

/**
 * A list renderer that replaces the default icon with one looked up by row index from an
 * IRecordIconProvider.
 */
public class CustomIconListCellRenderer extends DefaultListCellRenderer 
{
	// our source of icons; when it has no icon for a given cell, the
	// last selected icon is used instead.
	protected IRecordIconProvider fIconSource = null;
	protected boolean fShowIcons = false;
	protected Icon fLastSelectedIcon = null;
	
	CustomIconListCellRenderer(IRecordIconProvider iconSource) {
		this(iconSource, true);
	}
	
	CustomIconListCellRenderer(IRecordIconProvider iconSource, boolean showIcons) {
		super();
		fIconSource = iconSource;
		fShowIcons = showIcons;
	}

	@Override
	public Component getListCellRendererComponent(JList list, Object value,
			int index, boolean isSelected, boolean cellHasFocus) {
		// call the default handler to ensure that colors are displayed correctly;
		// we then must override the component's icon.
		JLabel comp = (JLabel) (super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus));
		if (fShowIcons) {
			// May be null, in which case setIcon clears the icon.
			Icon icon = getIconForIndex(index);
			try {
			comp.setIcon(icon);
			}
			// failures while setting the icon are ignored.
			catch (NullPointerException ne) {}
		}
		return comp;
	}
	
	public boolean getIconVisibility() {
		return fShowIcons;
	}
	
	public void setIconVisibility(boolean iconVisibility) {
		fShowIcons = iconVisibility;
	}
	
	public void setLastSelectedIndex(int index) {
		// Negative indices are ignored, so the remembered icon stays the same.
		if (index > -1)
		  fLastSelectedIcon = getIconForIndex(index);
	}
	
	protected Icon getIconForIndex(int index) {
		Icon icon = null;
		// An index of -1 means no row, so the last selected icon is used.
		if (index == -1) { // if there is no index, just use the last icon
			icon = fLastSelectedIcon;
		}
		else {     // else use the icon for the given index, falling back to
			// the last icon if necessary
			if (fIconSource != null) {
				icon = fIconSource.getRecordIcon(index);
				if (icon == null) icon = fLastSelectedIcon;
			}
		}
		return icon;
	}
}
