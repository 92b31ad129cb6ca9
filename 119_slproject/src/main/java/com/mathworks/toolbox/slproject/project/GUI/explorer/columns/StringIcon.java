/*
 * Wraps an icon so painting and size come from the wrapped icon, while toString returns the text
 * given at construction; the wrapped icon must be non-null before it is painted or measured.
 */
package com.mathworks.toolbox.slproject.project.GUI.explorer.columns;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

public final class StringIcon implements Icon {
	private final Icon fIcon;
	private final String fToStringValue;

	public StringIcon(Icon icon, String toString) {
		fIcon = icon;
		fToStringValue = toString;
	}
	
	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		fIcon.paintIcon(c, g, x, y);
	}

	@Override
	public int getIconWidth() {
		return fIcon.getIconWidth();
	}

	@Override
	public int getIconHeight() {
		return fIcon.getIconHeight();
	}

	@Override
	public String toString() {
		return fToStringValue;
	}
}
