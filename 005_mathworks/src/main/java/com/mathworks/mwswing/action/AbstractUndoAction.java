package com.mathworks.mwswing.action;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJUtilities;

import java.awt.event.KeyEvent;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

/**
 * The shared Undo action of the menus: a subclass does the work. Created disabled, like the other
 * abstract actions here, until its owner enables it.
 */
public abstract class AbstractUndoAction extends MJAbstractAction {
    public static final ImageIcon ICON = new ImageIcon(AbstractUndoAction.class
            .getResource("/com/mathworks/mwswing/resources/undo.gif"));

    public AbstractUndoAction() {
        super(MJUtilities.intlString("action.Undo"));
        putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_Z, MENU_SHORTCUT_KEY_MASK));
        setComponentName("Undo");
        setButtonOnlyIcon(ICON);
        setEnabled(false);
    }
}
