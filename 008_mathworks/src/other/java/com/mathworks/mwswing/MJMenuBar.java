package com.mathworks.mwswing;

import com.mathworks.mwswing.plaf.PlafUtils;
import com.mathworks.util.PlatformInfo;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;

/**
 * A Mocha extension to javax.swing.JMenuBar.
 * @see javax.swing.JMenuBar
 */ 
public class MJMenuBar extends JMenuBar {

    private boolean fMoreMenuEnabled;
    private MJMenu fMoreMenu;
    /**
     * Index of the first menu moved into the "More" menu at the last layout; -1 when none are
     * moved.
     */
    private int fOverflowIndex = -1;

    /** Creates an MJMenuBar. */
    public MJMenuBar() {
        // The "More" menu is enabled by default everywhere except Macintosh.
        setMoreMenuEnabled(!PlatformInfo.isMacintosh());
    }

    /**
     * Disposes of the menubar and all top-level MJMenus.
     */
    public void dispose() {
        dispose(this);
    }

    /**
     * Disposes of a JMenuBar object. Will work with MJMenu instances as well.
     * @param menuBar JMenuBar instance to be disposed.
     */
    public static void dispose(JMenuBar menuBar) {
        int count = menuBar.getMenuCount();
        for (int i = 0; i < count; ++i) {
            JMenu menu = menuBar.getMenu(i);
            if (menu instanceof MJMenu) {
                ((MJMenu) menu).dispose();
            } else if (menu != null) {
                MJMenu.dispose(menu);
            }
        }
    }

    /**
     * Sets support for &quot;More&quot; menus.  If enabled, any menus that are unable to fit into this JMenuBar will be
     * contained within this &quot;more&quot; menu.
     */
    public void setMoreMenuEnabled(boolean enable) {
        // Setting the current value does nothing. A new "More" menu starts disabled and is
        // attached now only if the bar is displayable; otherwise doLayout attaches it.
        if (fMoreMenuEnabled != enable) {
            fMoreMenuEnabled = enable;
            if (enable) {
                fMoreMenu = new MJMenu();
                if (PlatformInfo.isWindowsVistaAppearance()) {
                    fMoreMenu.setText("»");
                } else {
                    fMoreMenu.setIcon(new ImageIcon(MJMenuBar.class.getResource("resources/more.gif")));
                }
                fMoreMenu.setEnabled(false);
                if (isDisplayable()) {
                    addMoreMenu();
                }
            } else if (fMoreMenu != null) {
                if (fMoreMenu.getParent() != null) {
                    super.remove(fMoreMenu);
                }
                // Overflowed menus are taken from index 0 and appended one at a time, so they
                // return to the end of the bar in their original order.
                if (fOverflowIndex != -1) {
                    while (fMoreMenu.getMenuComponentCount() > 0) {
                        addAndCorrect(this, fMoreMenu.getMenuComponent(0), -1);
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
    
    /**
     * Tests whether &quot;more&quot; menu support is enabled for this menu bar.  When enabled, any menus that are unable
     * to fit into this menu bar will be contained within this &quot;more&quot; menu.
     * @return true if support for &quot;more&quot; menus is enabled
     */
    public boolean isMoreMenuEnabled() {
        return fMoreMenuEnabled;
    }

    /**
     * Lays out this MJMenuBar.  If an MJMenuBar is unable to fit one or more of its menus due to its width, and
     * &quot;More&quot; menu support is enabled, then those menus will be moved into the &quot;More&quot; menu
     * of this menu bar, which will be laid at the right side of the menu bar.
     */ 
    public void doLayout() {
        // With the "More" menu disabled or a zero-sized bar, the plain layout runs and any
        // ArrayIndexOutOfBoundsException from it is ignored.
        if (!fMoreMenuEnabled || getWidth()<= 0 || getHeight() <= 0) {
            try {
                super.doLayout();
            }
            catch (ArrayIndexOutOfBoundsException aioobe) {
                // ignored
            }
        } else {
            if (!hasMoreMenu()) {
                addMoreMenu();
            }
			
            Insets insets = getInsets();
            int h = getHeight() - insets.top - insets.bottom;
            // The bar's menus include the "More" menu itself (hence -1), plus the menus moved into
            // it. For example, 5 on the bar plus 2 moved gives 6.
            int menuCount = getMenuCount() + fMoreMenu.getMenuComponentCount() - 1;
            int overflowIndex = -1;
            if (menuCount > 0) {
                int w = getWidth();
                int x = insets.left;
                for (int i = 0; i < menuCount && overflowIndex == -1; ++i) {
                    JMenu menu;
                    // Once i passes the menus on the bar, moved menus are put back just before the
                    // "More" menu, which stays last.
                    if (i < getComponentCount() - 1) {
                        menu = getMenu(i);
                    }
                    else {
                        menu = (JMenu) fMoreMenu.getMenuComponent(i - getComponentCount() + 1);
                        addAndCorrect(this, menu, getComponentCount() - 1);
                    }
                    // Hidden menus take no width.
                    int menuWidth = menu.isVisible() ? menu.getPreferredSize().width : 0;
                    if (x + menuWidth > w - insets.right) {
                        overflowIndex = i;
                    }
                    else {
                        menu.setBounds(x, insets.top, menuWidth, h);
                        x += menuWidth;
                    }
                }
                fMoreMenu.setEnabled(overflowIndex != -1);
                if (overflowIndex == -1) {
                    // With no overflow, the disabled "More" menu is placed just past the right
                    // edge with zero size.
                    fMoreMenu.setBounds(w + 1, 0, 0, 0);
                }
                else {
                    Dimension d = fMoreMenu.getPreferredSize();
                    int menuLeft = w - insets.right - d.width;
                    fMoreMenu.setBounds(menuLeft, insets.top, d.width, h);
                    // If the menus laid out so far reach under the "More" menu, one more menu is
                    // moved. For example, with width 400, no right inset and a "More" width of 20,
                    // menuLeft is 380, so x = 390 moves one extra menu.
                    if (x > menuLeft && overflowIndex > 0) {
                        --overflowIndex;
                    }
                    // move the overflowing menus, in order, into the "More" menu
                    int position = 0;
                    // Each pass removes the component at overflowIndex, so the next one slides
                    // into that index. The loop ends with the "More" menu at overflowIndex.
                    while (getComponentCount() > overflowIndex + 1) {
                        addAndCorrect(fMoreMenu, getComponent(overflowIndex), position++);
                    }
                }
                fOverflowIndex = overflowIndex;
            }
        }
    }
    
    private void addMoreMenu() {
        // Under the Plastic look and feel, the "More" menu's UI is refreshed after it is attached.
        add(fMoreMenu);
        if (PlafUtils.isPlasticLookAndFeel()) {
            fMoreMenu.updateUI();
        }
    }
    
    private static void addAndCorrect(JComponent container, Component component, int position) {
        // Position -1 appends. Under Plastic, a moved menu's UI is refreshed and it is opaque only
        // when it is not top-level.
        container.add(component, position);
        if (PlafUtils.isPlasticLookAndFeel() && component instanceof JMenu) {
            JMenu menu = (JMenu) component;
            menu.updateUI();
            menu.setOpaque(!menu.isTopLevelMenu());
        }
    }

    /**
     * Returns the JMenuBar's preferred size.  If there are any &quot;extra&quot; menus in the &quot;More&quot; menu,
     * its space will not be added to this JMenuBar's preferred width.
     * @return the dimension needed for this container to lay out its components according to their preferred sizes
     */
    public Dimension getPreferredSize() {
        // Works on a copy and subtracts the width of the "More" menu only while it is attached.
        Dimension d = new Dimension(super.getPreferredSize());
        if (hasMoreMenu()) {
            d.width -= fMoreMenu.getPreferredSize().width;
        }
        return d;
    }

    public void removeAll() {
        // The "More" menu is attached before removeAll detaches it. Its moved menus are also
        // dropped, and it is re-added only if it had been attached.
        final boolean addBack = hasMoreMenu();
        super.removeAll();
        if (fMoreMenu != null) {
            fMoreMenu.removeAll();
            if (addBack) {
                addMoreMenu();
            }
        }
    }
}
