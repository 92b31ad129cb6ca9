/*
 * Base for Find actions: the constructor sets a localized name and tooltip, an F accelerator with
 * MENU_SHORTCUT_KEY_MASK, the component name "Find" and a button-only icon, then disables the
 * action, so its owner must enable it once finding is possible.
 */
package com.mathworks.mwswing.action;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJUtilities;

import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

public abstract class AbstractFindAction extends MJAbstractAction {
    /**
     * Caches the Class used to load the icon; the resource path is absolute, so this class only
     * provides the resource lookup.
     */
    static Class cachedClass;

    public static final ImageIcon ICON = new ImageIcon((cachedClass == null ? (cachedClass = classForName("com.mathworks.mwswing.action.AbstractPrintAction")) : cachedClass)
            .getResource("/com/mathworks/mwswing/resources/find.gif"));
    
    public AbstractFindAction() {
        super(MJUtilities.intlString("action.Find"));
        
        putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F, MENU_SHORTCUT_KEY_MASK));
        setTip(MJUtilities.intlString("tooltip.Find"));
        setComponentName("Find");
        setButtonOnlyIcon(ICON);
        setEnabled(false);
    }
    /**
     * Rethrows the checked ClassNotFoundException as an Error so the lookup can run inside the
     * static ICON initializer.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
