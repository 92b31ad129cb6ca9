package com.mathworks.toolbox.coder.plugin.workflow;

import javax.swing.JPanel;

/**
 * Interface for entry points in contract classes that represent entries for "PopupReplacement" panels for propose types.
 */

public interface IdentifierPopupInterface {
	/**
	 * Returns the panel that replaces the popup.
	 */
	public JPanel getRootComponent();
}
