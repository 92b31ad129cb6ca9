package com.mathworks.mwswing.action;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJUtilities;

import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

public abstract class AbstractSaveAction extends MJAbstractAction {
    static Class cachedClass;

    /**
     * The leading slash makes the resource path absolute, so the lookup does not depend on the
     * resolving class's package.
     */
    public static final ImageIcon ICON = new ImageIcon((cachedClass == null ? (cachedClass = classForName("com.mathworks.mwswing.action.AbstractSaveAction")) : cachedClass)
            .getResource("/com/mathworks/mwswing/resources/save.gif"));

    public AbstractSaveAction() {
        super(MJUtilities.intlString("action.Save"));

        putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_S, MENU_SHORTCUT_KEY_MASK));
        setTip(MJUtilities.intlString("tooltip.Save"));
        setComponentName("Save");
        setButtonOnlyIcon(ICON);
    }
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException ex) {
            // A missing class becomes an Error, so the failure surfaces while ICON is initialized.
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
