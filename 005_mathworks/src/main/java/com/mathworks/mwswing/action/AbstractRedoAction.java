package com.mathworks.mwswing.action;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJUtilities;

import java.awt.event.KeyEvent;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

/**
 * The shared Redo action of the menus: a subclass does the work. Created disabled, like the other
 * abstract actions here, until its owner enables it.
 */
public abstract class AbstractRedoAction extends MJAbstractAction {
    public static final ImageIcon ICON = new ImageIcon(AbstractRedoAction.class
            .getResource("/com/mathworks/mwswing/resources/redo.gif"));

    public AbstractRedoAction() {
        super(MJUtilities.intlString("action.Redo"));
        putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_Y, MENU_SHORTCUT_KEY_MASK));
        setComponentName("Redo");
        setButtonOnlyIcon(ICON);
        setEnabled(false);
    }
}
