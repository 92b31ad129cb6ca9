/*
 * Menu bar that, when overflow is enabled, lays its menus out left to right and moves those that
 * don't fit into a trailing icon menu. On later layouts it pulls them back out as space allows.
 * setMoreMenuEnabled creates or tears down that overflow menu. doLayout places the menus and
 * records the first overflowed index in fOverflowIndex, while getPreferredSize and removeAll keep
 * the overflow menu out of the bar's size and clearing. Overflow starts disabled on Macintosh.
 */
package com.mathworks.mwswing;

import com.mathworks.util.PlatformInfo;

import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;

/**
 * This <code>JMenuBar</code> clips menus that extend beyond the panel boundaries by
 * adding an overflow menu at the end of the menubar (except on the Macintosh).  During
 * layout, the menus that don't fit are moved into the overflow menu so the user can
 * access them by clicking it.
 */
public class MJMenuBar extends JMenuBar {

  private boolean fMoreMenuEnabled;
  private MJMenu fMoreMenu;
  /**
   * Index of the first menu moved into the overflow menu by the last layout, or -1 when none were
   * moved.
   */
  private int fOverflowIndex = -1;
  
  protected JComponent fMenuBarBorderPanel = null; 

  public MJMenuBar() {
    super();
    setMoreMenuEnabled(!PlatformInfo.isMacintosh());
  }
  
  public MJMenuBar(boolean includeBorderPanel){
    super();
    setMoreMenuEnabled(!PlatformInfo.isMacintosh());
    
    if(includeBorderPanel) {
      fMenuBarBorderPanel = this;
    }
  }
  
  /**
   * Dispose of resources associated with this menu bar.
   */
  public void dispose() {
    dispose(this);
  }
  
  //for recursively disconnecting the bar from all the menus in the hierarchy
  public static void dispose(final JMenuBar menuBar) {
    for (int i = 0, size = menuBar.getMenuCount(); i < size; i++) {
      final JMenu menu = menuBar.getMenu(i);
      if (menu instanceof MJMenu) {
        final MJMenu mjMenu = (MJMenu) menu;
        mjMenu.dispose();
      } else if (menu != null) {
        MJMenu.dispose(menu);
      }
    }
  }

  public void setMoreMenuEnabled(boolean enabled) {
    if (fMoreMenuEnabled != enabled) {
      fMoreMenuEnabled = enabled;
      if (enabled) {
        fMoreMenu = new MJMenu();
        fMoreMenu.setIcon(new ImageIcon(MJMenuBar.class.getResource("resources/more.gif")));
        fMoreMenu.setEnabled(false);
        if (isDisplayable()) {
          // Added only when displayable; otherwise doLayout adds it the first time the bar has a
          // real size.
          super.add(fMoreMenu);
        }
      } else if (fMoreMenu != null) {
        if (fMoreMenu.getParent() != null) {
          super.remove(fMoreMenu);
        }
        if (fOverflowIndex != -1) {
          // Appends every overflowed menu back onto the bar in its existing order before the
          // overflow menu is dropped.
          while (fMoreMenu.getMenuComponentCount() > 0) {
            super.add(fMoreMenu.getMenuComponent(0));
          }
          fOverflowIndex = -1;
        }
        fMoreMenu = null;
      }
      invalidate();
      revalidate();
      repaint();
    }
  }

  public boolean hasMoreMenu() {
    return fMoreMenu != null && fMoreMenu.getParent() != null;
  }

  public boolean isMoreMenuEnabled() {
    return fMoreMenuEnabled;
  }

  public void doLayout() {
    if (fMoreMenuEnabled && getWidth() > 0 && getHeight() > 0) {
      if (!hasMoreMenu()) {
        add(fMoreMenu);
      }
      Insets insets = getInsets();
      int height = getHeight() - insets.top - insets.bottom;
      // Menus on the bar plus those inside the overflow menu, minus one for the overflow menu
      // itself; e.g. 3 menus and the overflow menu on the bar with 2 hidden gives 4 + 2 - 1 = 5.
      int count = getMenuCount() + fMoreMenu.getMenuComponentCount() - 1;
      if (count > 0) {
        int next = -1;
        int limit = getWidth();
        int right = insets.left;
        for (int i = 0; i < count && next == -1; i++) {
          JMenu menu;
          if (i < getComponentCount() - 1) {
            menu = getMenu(i);
          } else {
            // Past the bar's own menus, each hidden menu is moved back in just before the overflow
            // menu so it can be measured and may fit again.
            menu = (JMenu) fMoreMenu.getMenuComponent(i - getComponentCount() + 1);
            add(menu, getComponentCount() - 1);
          }
          Dimension mSize = menu.getPreferredSize();
          if (right + mSize.width > limit) {
            next = i;
          } else {
            menu.setBounds(right, insets.top, mSize.width, height);
            right += mSize.width;
          }
        }
        fMoreMenu.setEnabled(next != -1);
        if (next != -1) {
          Dimension mSize = fMoreMenu.getPreferredSize();
          int more = limit - insets.right - mSize.width;
          fMoreMenu.setBounds(more, insets.top, mSize.width, height);
          // If the last placed menu overlaps the overflow icon, that menu is also moved into
          // overflow, unless it is the first one.
          if (right > more && next > 0) {
            next--;
          }
          int index = 0;
          // Moves each component from index next up to the trailing overflow menu into it, keeping
          // their order.
          while (getComponentCount() > next + 1) {
            fMoreMenu.add(getComponent(next), index++);
          }
        } else {
          // With nothing overflowed, the overflow menu is parked just past the right edge with
          // zero size.
          fMoreMenu.setBounds(getWidth() + 1, 0, 0, 0);
        }
        fOverflowIndex = next;
      }
    } else {
      try {
        super.doLayout();
      } catch (ArrayIndexOutOfBoundsException ex) {
      }
    }
  }
  
  public Dimension getPreferredSize() {
    Dimension preferred = new Dimension(super.getPreferredSize());
    if (hasMoreMenu()) {
      // Drops the overflow icon's width so the preferred width counts only real menus.
      preferred.width -= fMoreMenu.getPreferredSize().width;
    }
    return preferred;
  }

  public void removeAll() {
    boolean hasMore = hasMoreMenu();
    super.removeAll();
    if (fMoreMenu != null) {
      fMoreMenu.removeAll();
      if (hasMore) {
        // Re-adds the overflow menu only if it was on the bar before clearing.
        add(fMoreMenu);
      }
    }
  }

}
