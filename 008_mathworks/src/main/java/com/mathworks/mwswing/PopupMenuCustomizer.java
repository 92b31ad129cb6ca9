package com.mathworks.mwswing;

import javax.swing.JPopupMenu;

/**
 * allows for a customizer to be attached to a right click menu
 * The customizer will append to the popup menu any picked options
 */
public interface PopupMenuCustomizer {
    /**
     * appends any picked options to the jPopupMenu
     * @param jPopupMenu the menu to append to
     */
    public void customize(JPopupMenu jPopupMenu);
}
