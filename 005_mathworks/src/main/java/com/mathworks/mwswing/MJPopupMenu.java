package com.mathworks.mwswing;

import com.mathworks.util.PlatformInfo;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.KeyEvent;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Modifications to the original JPopupMenu:
 *
 * Strips mnemonics from its menu items.
 */

public class MJPopupMenu extends JPopupMenu implements PopupMenuListener
{

    // Glass pane of a frame that was hidden while this popupMenu is showing
    // and has to be displayed again afterwards.
    private Component fGlass;

    // Whether the items are taken out when the popup closes, so a popup built for one showing
    // holds no references to its actions afterwards.
    private boolean fCleanupUponClose;

    public MJPopupMenu()
    {
        super();
        // The menu listens to itself so that a glass pane hidden in show is restored when the
        // popup closes.
        addPopupMenuListener(this);
    }

    public MJPopupMenu(String label)
    {
        super(label);
        addPopupMenuListener(this);
    }

    // Methods to strip out the mnemonics of added items

    public JMenuItem add(final Action action)
    {
        // Actions are wrapped in MJMenuItem, and the item's mnemonic is stripped before it joins
        // the menu.
        final MJMenuItem mi = new MJMenuItem(action);
        removeMnemonic(mi);
        super.add(mi);
        return mi;
    }

    public JMenuItem add(JMenuItem menuItem)
    {
        removeMnemonic(menuItem);
        return super.add(menuItem);
    }

    /**
     * Recursively removes the mnemonics from a menu element and its sub elements.
     */
    static void removeMnemonic(MenuElement me)
    {
        if (me instanceof JMenuItem)
        {
            // The mnemonic is read before clearing because removeMnemonicText needs it.
            // setMnemonic('\0') leaves VK_UNDEFINED, so a second pass skips the item.
            final int mnemonic = ((JMenuItem)me).getMnemonic();
            if (mnemonic != KeyEvent.VK_UNDEFINED)
            {
                ((JMenuItem)me).setMnemonic('\0');
                String text = ((JMenuItem)me).getText();
                String patchedText = MJUtilities.removeMnemonicText(text, mnemonic);
                // This is a reference comparison: setText runs only when removeMnemonicText
                // returned a different string object.
                if (patchedText != text)
                    ((JMenuItem)me).setText(patchedText);
            }
        }
        // The recursion reaches submenus and their items at any depth.
        MenuElement[] kids = me.getSubElements();
        if (kids != null)
        {
            for (int i = 0; i < kids.length; i++)
                removeMnemonic(kids[i]);
        }
    }

    /**
     * Used to test whether a specified container is contained with
     * MJPopupMenu comtainment hierarchy.
     */
    static boolean isInContextMenu(Container con)
    {
        // Walks up the parents, and a null parent ends the search with false.
        if (con == null)
            return false;
        if (con instanceof MJPopupMenu)
            return true;
        return isInContextMenu(con.getParent());
    }

    public void insert(final Action a, int index)
    {
        MJMenuItem mi = new MJMenuItem(a);
        removeMnemonic(mi);
        super.insert(mi, index);
    }

    public void insert(Component component, int index)
    {
        // Components that are not menu elements are inserted unchanged.
        if (component instanceof MenuElement)
            removeMnemonic((MenuElement)component);
        super.insert(component, index);
    }

    // Adds one pixel to the height on Windows with Java 1.5
    public Dimension getPreferredSize()
    {
        Dimension d = super.getPreferredSize() ;
        if (PlatformInfo.isWindows() && PlatformInfo.isVersion15())
            d.height++;
        return d;
    }

    /**
     * Same name convention as AbstractButton (e.g. JMenuItem),
     * intended to recursively clean up everything else
     */
    public void dispose()
    {
        dispose(this);
    }

    public static void dispose(JPopupMenu pm)
    {
        final int components = pm.getComponentCount();
        // Only direct children are visited. JMenu is tested first because it is also an
        // AbstractButton, and nested menus go to MJMenu.dispose.
        for (int i = 0; i < components; i++)
        {
            final Component comp = pm.getComponent(i);
            if (comp instanceof JMenu)
                MJMenu.dispose((JMenu)comp);
            else if (comp instanceof AbstractButton)
                MJUtilities.dispose((AbstractButton)comp);
        }
    }

    // Hides a visible glass pane of the invoker's frame while the popup
    // is showing; it is shown again when the popup becomes invisible.
    public void show(Component invoker, int x, int y)
    {
        // Only a JFrame root is handled. fGlass stays set only if its glass pane was visible, so a
        // hidden glass pane is never shown afterwards.
        Component root = SwingUtilities.getRoot(invoker);
        if (root instanceof JFrame)
        {
            fGlass = ((JFrame)root).getGlassPane();
            if (fGlass.isVisible())
                fGlass.setVisible(false);
            else
                fGlass = null;
        }
        super.show(invoker, x, y);
    }

    public void popupMenuWillBecomeVisible(PopupMenuEvent pme)
    {
    }

    public void popupMenuWillBecomeInvisible(PopupMenuEvent pme)
    {
        // fGlass is cleared after restoring, so a later hide without a matching show does nothing.
        if (fGlass != null)
        {
            fGlass.setVisible(true);
            fGlass = null;
        }
        if (fCleanupUponClose)
        {
            javax.swing.SwingUtilities.invokeLater(new Runnable() {
                public void run()
                {
                    if (!isVisible())
                        removeAll();
                }
            });
        }
    }

    public void setCleanupUponClose(boolean cleanup)
    {
        fCleanupUponClose = cleanup;
    }

    public void popupMenuCanceled(PopupMenuEvent pme)
    {
    }

}
