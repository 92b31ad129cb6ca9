/*
 * Base for Open actions: the constructor gives it a localized name and tooltip, an O accelerator
 * with MENU_SHORTCUT_KEY_MASK, the component name "Open" and a button-only icon, and leaves the
 * enabled state at the superclass default.
 */
package com.mathworks.mwswing.action;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJUtilities;

import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

public abstract class AbstractOpenAction extends MJAbstractAction {
    /**
     * Caches the Class whose getResource loads the icon through the absolute path below.
     */
    static Class cachedClass;

    public static final ImageIcon ICON = new ImageIcon((cachedClass == null ? (cachedClass = classForName("com.mathworks.mwswing.action.AbstractOpenAction")) : cachedClass)
            .getResource("/com/mathworks/mwswing/resources/open.gif"));

    public AbstractOpenAction() {
        super(MJUtilities.intlString("action.Open"));
        
        putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_O, MENU_SHORTCUT_KEY_MASK));
        setTip(MJUtilities.intlString("tooltip.Open"));
        setComponentName("Open");
        setButtonOnlyIcon(ICON);
    }
    /**
     * Wraps ClassNotFoundException in NoClassDefFoundError so the static ICON initializer needs no
     * checked-exception handling.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
