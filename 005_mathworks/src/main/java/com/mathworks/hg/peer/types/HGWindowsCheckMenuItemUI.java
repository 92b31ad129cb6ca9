package com.mathworks.hg.peer.types;

import com.mathworks.hg.peer.utils.MatlabIconFactory;
import com.sun.java.swing.plaf.windows.WindowsMenuItemUI;

import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

/**
 * <p>Overrides the UI class for the JCheckBoxMenuItem to allow the
 * use of the MATLAB style check in Windows UI.</p>
 * 
 */
public class HGWindowsCheckMenuItemUI extends WindowsMenuItemUI
{
  /** The MATLAB icon for a checkbox in a menu */
  private static Icon sMatlabCheckIcon = MatlabIconFactory.getCheckBoxMenuItemIcon();
  
  /**
   * Creates the component's UI.
   * @param c the component to build the UI for
   * @return the component's UI
   */
  public static ComponentUI createUI(JComponent c)
  {
    // One UI instance per item; all instances share the static check icon.
    return new HGWindowsCheckMenuItemUI();
  }
  
  /**
   * Paint the check using the MATLAB Check icon.
   * @param g Graphics device to paint with
   * @param c The menu item to create graphics for
   */
  public void paint(Graphics g, JComponent c)
  {
      // Uses the inherited Windows paintMenuItem rather than a Motif helper; only the check icon
      // differs.
      paintMenuItem(g, c, sMatlabCheckIcon, arrowIcon,
                selectionBackground, selectionForeground, defaultTextIconGap);
  }
  
}
