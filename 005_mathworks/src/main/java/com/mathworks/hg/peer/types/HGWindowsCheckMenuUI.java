package com.mathworks.hg.peer.types;

import com.mathworks.hg.peer.utils.MatlabIconFactory;
import com.sun.java.swing.plaf.windows.WindowsMenuUI;

import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenuBar;
import javax.swing.plaf.ComponentUI;

/**
 * <p>Overrides the UI class for JMenu to enable the use
 * of the MATLAB style check icon.</p>
 * 
 */
public class HGWindowsCheckMenuUI extends WindowsMenuUI
{
  /** The MATLAB icon for a checkbox in a menu or submenu */
  private static Icon sMatlabCheckIcon = MatlabIconFactory.getCheckBoxMenuItemIcon();

  /**
   * Creates the component's UI.
   * @param c the component to build the UI for
   * @return the component's UI
   */
  public static ComponentUI createUI(JComponent c)
  {
    return new HGWindowsCheckMenuUI();
  }
  
  /**
   * Paint the menu item with the correct check icon.
   * @param g Graphics device to paint with
   * @param c The menu item to create graphics for
   */
  public void paint(Graphics g, JComponent c)
  {
    // Menu titles in the menubar keep the inherited check icon.
    Icon checkIcon = this.checkIcon;
    // A null parent also fails this test, so an unattached menu gets the MATLAB icon.
    if (!(c.getParent() instanceof JMenuBar))
    {
        // means we're painting a submenu entry, not the menu title in the menubar.
        checkIcon = sMatlabCheckIcon;
    }
    paintMenuItem(g, c, checkIcon, arrowIcon,
                selectionBackground, selectionForeground, defaultTextIconGap);
  }
  
}
