package com.mathworks.hg.peer.types;

import com.mathworks.hg.peer.utils.MatlabIconFactory;
import com.sun.java.swing.plaf.motif.MotifGraphicsUtils;
import com.sun.java.swing.plaf.motif.MotifMenuItemUI;

import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.ComponentUI;

/**
 * <p>Overrides the UI class for JCheckBoxMenuItem to allow the use
 * of the MATLAB style check icon in the menu system.</p>
 * 
 */
public class HGMotifCheckMenuItemUI extends MotifMenuItemUI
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
    // Swing asks for a UI per item, so each gets its own instance while the check icon stays
    // shared through the static field.
    return new HGMotifCheckMenuItemUI();
  }

  /**
   * Create the change listener.  This has been overridden to create no
   * listener.
   * @param c the component for which the listener will be built
   * @return <code>null</code>
   */
  protected ChangeListener createChangeListener(JComponent c)
  {
    // No change listener is created, so this UI attaches none to the item.
    return null;
  }
  
  /**
   * Paint the check box using the MATLAB check icon.
   * @param g Graphics device to paint with
   * @param c The menu item to create graphics for
   */
  public void paint(Graphics g, JComponent c)
  {
    // The MATLAB icon replaces the look and feel's check icon; arrow, colours and gap keep their
    // inherited values.
    MotifGraphicsUtils.paintMenuItem(g, c, sMatlabCheckIcon, arrowIcon,
               selectionBackground, selectionForeground, defaultTextIconGap);
  }
  
}
