/*
 * Extends JMenu so that menu text may carry an ampersand that sets the mnemonic, actions added
 * directly become MJMenuItem instances, and items placed in a menu inside a context menu lose
 * their mnemonic. Adding, inserting and fetching the popup menu are each bracketed by
 * BareSwingDetector.exempt and reinstate. setAction derives the component name from the action's
 * ComponentName value, and the static dispose walks a menu tree depth first.
 */
package com.mathworks.mwswing;

import java.awt.Component;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class MJMenu extends JMenu {
    protected static final String BASE_NAME = "Menu";

    public MJMenu() {
    }

    public MJMenu(Action action) {
        super(action);
    }

    /**
     * Calling the overridden setText applies ampersand handling to the initial text.
     */
    public MJMenu(String string) {
        setText(string);
    }

    public MJMenu(String s, boolean b) {
        super(s, b);
        setText(s);
    }

    /**
     * A plain action is wrapped in MJMenuItem and then goes through add(JMenuItem).
     */
    public JMenuItem add(Action action) {
        return add(new MJMenuItem(action));
    }

    public JMenuItem add(JMenuItem menuItem) {
        removeMnemonicIfContextMenu(menuItem);
        BareSwingDetector.exempt();
        JMenuItem it = super.add(menuItem);
        BareSwingDetector.reinstate();
        return it;
    }

    public JMenuItem insert(Action action, int i) {
        return insert(new MJMenuItem(action), i);
    }

    public JMenuItem insert(JMenuItem menuItem, int i) {
        BareSwingDetector.exempt();
        super.insert(menuItem, i);
        BareSwingDetector.reinstate();
        removeMnemonicIfContextMenu(menuItem);
        return menuItem;
    }

    // Items of a menu inside a context menu get no mnemonic.
    private void removeMnemonicIfContextMenu(JMenuItem menuItem) {
        if (MJPopupMenu.isInContextMenu(getParent())) {
            MJPopupMenu.removeMnemonic(menuItem);
        }
    }

    /**
     * Removes the ampersand from the text and sets the mnemonic from it.
     */

    public void setText(String text) {
        // A null text clears both the text and the mnemonic.
        if (text == null) {
            super.setText(null);
            setMnemonic(0);
        }
        else {
            super.setText(MJUtilities.exciseAmpersand(text));
            MJUtilities.setMnemonicFromText(this, text);
        }
    }

    public void setAction(Action action) {
        Action currentAction = getAction();
        super.setAction(action);
        // Removing an MJAbstractAction resets the name to the base name; after any other action
        // the name is kept.
        if (action == null) {
            if (currentAction instanceof MJAbstractAction) {
                setName(BASE_NAME);
            }
        } else {
            if (action.getValue(Action.SHORT_DESCRIPTION) != null)  {
                setToolTipText(null);
            }
            // Example: an action whose ComponentName is "File" names the menu "FileMenu", and a
            // MnemonicIndex value picks which character is underlined.
            Integer index = (Integer) action.getValue("MnemonicIndex");
            if (index != null) {
                setDisplayedMnemonicIndex(index);
            }
            String name = (String) action.getValue("ComponentName");
            if (name != null) {
                setName(name + BASE_NAME);
            }
        }
    }

    public JPopupMenu getPopupMenu() {
        BareSwingDetector.exempt();
        JPopupMenu popupMenu = super.getPopupMenu();
        BareSwingDetector.reinstate();
        return popupMenu;
    }

    /**
     * Clean up on destruction
     */

    public void dispose() {
        dispose(this);
    }

    /**
     * {@inheritDoc}
     * <p> Handles <code>MNEMONIC_KEY</code>, but not mnemonic index.
     */

    protected void configurePropertiesFromAction(Action action) {
        super.configurePropertiesFromAction(action);
        Integer mnemonicKey = action == null
                              ? null
                              : (Integer) action.getValue(Action.MNEMONIC_KEY);
        // A null action or a missing MNEMONIC_KEY resets the mnemonic to 0 rather than keeping the
        // old one.
        setMnemonic(mnemonicKey == null ? 0 : mnemonicKey.intValue());
    }

    public static void dispose(JMenu menu) {
        MJUtilities.dispose(menu);
        int menuComponentCount = menu.getMenuComponentCount();
        for (int i = 0; i < menuComponentCount; i++) {
            Component component = menu.getMenuComponent(i);
            // JMenu is itself an AbstractButton, so it must be tested first to recurse into
            // submenus; other buttons are disposed alone, and all other components are skipped.
            if (component instanceof JMenu) {
                dispose((JMenu) component);
            }
            else if (component instanceof AbstractButton) {
                MJUtilities.dispose((AbstractButton) component);
            }
        }
    }
}
