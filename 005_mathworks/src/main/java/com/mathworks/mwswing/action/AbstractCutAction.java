package com.mathworks.mwswing.action;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJUtilities;

import java.awt.event.KeyEvent;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

/**
 * The shared Cut action of the menus: a subclass does the work. Created disabled, like the other
 * abstract actions here, until its owner enables it.
 */
public abstract class AbstractCutAction extends MJAbstractAction {
    public static final ImageIcon ICON = new ImageIcon(AbstractCutAction.class
            .getResource("/com/mathworks/mwswing/resources/cut.gif"));

    public AbstractCutAction() {
        super(MJUtilities.intlString("action.Cut"));
        putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_X, MENU_SHORTCUT_KEY_MASK));
        setComponentName("Cut");
        setButtonOnlyIcon(ICON);
        setEnabled(false);
    }
}
