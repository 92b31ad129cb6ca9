/*
 * Base for Print actions: the constructor sets a localized name and tooltip, a P accelerator with
 * MENU_SHORTCUT_KEY_MASK, the component name "Print" and a button-only icon, then disables the
 * action until its owner enables it.
 */
package com.mathworks.mwswing.action;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJUtilities;

import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

public abstract class AbstractPrintAction extends MJAbstractAction {
    /**
     * Caches the Class used for the icon lookup; with an absolute resource path, any class from
     * this loader finds the same file.
     */
    static Class cachedClass;

    public static final ImageIcon ICON = new ImageIcon((cachedClass == null ? (cachedClass = classForName("com.mathworks.mwswing.action.AbstractPrintAction")) : cachedClass)
            .getResource("/com/mathworks/mwswing/resources/print.gif"));

    public AbstractPrintAction() {
        super(MJUtilities.intlString("action.Print"));
        
        putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_P, MENU_SHORTCUT_KEY_MASK));
        setTip(MJUtilities.intlString("tooltip.Print"));
        setComponentName("Print");
        setButtonOnlyIcon(ICON);
        setEnabled(false);
    }
    /**
     * Turns ClassNotFoundException into an Error so the lookup fits inside the static field
     * initializer.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
