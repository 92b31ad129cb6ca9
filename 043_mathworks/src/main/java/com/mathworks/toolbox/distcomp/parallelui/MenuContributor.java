package com.mathworks.toolbox.distcomp.parallelui;

import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

/**
 * Can be implemented by those components that wish to insert a
 * component dependent set of actions into a general JPopupMenu.
 */
public interface MenuContributor {

   /**
    * Gives the component the opportunity to add options to the menu
    * that are dependent upon its current state.
    *
    * @param popup menu to contribute to
    * @param e the mouse event that caused this popup menu to be displayed
    */
   void contributeToMenu(JPopupMenu popup, MouseEvent e);
}
