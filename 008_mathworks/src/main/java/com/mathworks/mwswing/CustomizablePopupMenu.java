package com.mathworks.mwswing;

/**
 * Interface that should be implemented by menus that allow users to customize
 * them using a PopupMenuCustomizer.
 */
public interface CustomizablePopupMenu {
	/**
	 * Set the menu's customizer.
	 * 
	 * @param customizer_ The customizer for the menu.
	 */
	public void setCustomizer(final PopupMenuCustomizer customizer_);
}
