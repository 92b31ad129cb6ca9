package com.mathworks.mwswing.action;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJUtilities;

import java.awt.event.KeyEvent;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

/**
 * The shared Paste action of the menus: a subclass does the work. Created disabled, like the other
 * abstract actions here, until its owner enables it.
 */
public abstract class AbstractPasteAction extends MJAbstractAction {
    public static final ImageIcon ICON = new ImageIcon(AbstractPasteAction.class
            .getResource("/com/mathworks/mwswing/resources/paste.gif"));

    public AbstractPasteAction() {
        super(MJUtilities.intlString("action.Paste"));
        putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_V, MENU_SHORTCUT_KEY_MASK));
        setComponentName("Paste");
        setEnabled(false);
    }
}
