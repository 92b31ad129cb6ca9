/*
 * Windows menu UI that, under the Vista appearance, widens the margins of a menu while it sits
 * directly in a JMenuBar and restores them when the menu moves elsewhere. installListeners adds
 * the property listener before the superclass listeners, and uninstallListeners removes it. A
 * client property marks a corrected menu, so its margins are never widened twice. paintText also
 * moves the text of submenus that have no icon.
 */
package com.mathworks.mwswing;

import com.mathworks.util.PlatformInfo;
import com.sun.java.swing.plaf.windows.WindowsMenuUI;

import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class MWindowsMenuUI
        extends WindowsMenuUI 
{
    private static final String CORRECTED_WINDOWS_MARGINS_CLIENT_PROPERTY = "correctedWindowsMargins";
    private PropertyChangeListener fVistaPropertyListener;

    @Override
    protected void installListeners()
    {
        if (PlatformInfo.isWindowsVistaAppearance())
        {
            fVistaPropertyListener = new WindowsVistaPropertyChangeListener();
            menuItem.addPropertyChangeListener(fVistaPropertyListener);
        }
        super.installListeners();
    }

    @Override
    protected void uninstallListeners()
    {
        if (fVistaPropertyListener != null)
        {
            menuItem.removePropertyChangeListener(fVistaPropertyListener);
            fVistaPropertyListener = null;
        }
        super.uninstallListeners();
    }

    @Override
    protected void paintText(final Graphics g, final JMenuItem menuItem, final Rectangle textRect, final String text)
    {
        final JMenu menu = (JMenu)menuItem;
        if (!menu.isTopLevelMenu() && menu.getIcon() == null)
        {
            // Example: a left inset of 2, a gap of 4 and a check icon 16 wide give x = 2 + 4 + 16
            // + 4 = 26. Top-level menus and menus with icons keep the superclass layout.
            textRect.x = menuItem.getInsets().left + defaultTextIconGap + checkIcon.getIconWidth() + defaultTextIconGap;
        }

        super.paintText(g, menuItem, textRect, text);
    }

    private static class WindowsVistaPropertyChangeListener
            implements PropertyChangeListener
    {
        /**
         * Set each time margins are widened, and put back when the menu leaves a menu bar.
         */
        private Insets fOriginalMargin;

        public void propertyChange(final PropertyChangeEvent event)
        {
            // JComponent fires "ancestor" when it is added to or removed from a parent, with the
            // new parent as the new value, or null on removal.
            if (event.getPropertyName().equals("ancestor"))
            {
                correctWindowsMenuBarMargins((JMenu)event.getSource(), event.getNewValue() instanceof JMenuBar);
            }
        }

        private void correctWindowsMenuBarMargins(final JMenu menu, final boolean includeMargins)
        {
            if (shouldAddCorrectedMargins(menu, includeMargins))
            {
                final Insets margin = menu.getMargin();
                if (margin != null)
                {
                    fOriginalMargin = margin;
                    // Each side is raised to a minimum and never lowered. Example: (2, 6, 2, 6)
                    // becomes (4, 6, 5, 6).
                    menu.setMargin(new Insets(
                            Math.max(margin.top, 4),
                            Math.max(margin.left, 4),
                            Math.max(margin.bottom, 5),
                            Math.max(margin.right, 4)
                    ));
                    menu.putClientProperty(CORRECTED_WINDOWS_MARGINS_CLIENT_PROPERTY, Boolean.TRUE);
                }
            }
            else if (shouldRemoveCorrectedMargins(menu, includeMargins))
            {
                menu.setMargin(fOriginalMargin);
                menu.putClientProperty(CORRECTED_WINDOWS_MARGINS_CLIENT_PROPERTY, null);
            }
        }

        private static boolean shouldAddCorrectedMargins(final JMenu menu, final boolean includeMargins)
        {
            return includeMargins && menu.getClientProperty(CORRECTED_WINDOWS_MARGINS_CLIENT_PROPERTY) == null;
        }

        private static boolean shouldRemoveCorrectedMargins(final JMenu menu, final boolean includeMargins)
        {
            return !includeMargins && menu.getClientProperty(CORRECTED_WINDOWS_MARGINS_CLIENT_PROPERTY) != null;
        }
    }
}
