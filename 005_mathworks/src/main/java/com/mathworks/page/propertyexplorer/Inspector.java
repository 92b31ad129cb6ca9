package com.mathworks.page.propertyexplorer;

import java.awt.Color;

import javax.swing.UIManager;

/**
 * The property explorer's table settings that its property components share.
 */
public class Inspector {

	/** The background of the property table's cells. */
	public static Color sTableColor = UIManager.getColor("Table.background");

	private Inspector() {
	}
}
