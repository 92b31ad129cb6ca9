package com.mathworks.mwswing.action;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJUtilities;

import java.awt.event.KeyEvent;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

/**
 * The shared Copy action of the menus: a subclass does the work. Created disabled, like the other
 * abstract actions here, until its owner enables it.
 */
public abstract class AbstractCopyAction extends MJAbstractAction {
    public static final ImageIcon ICON = new ImageIcon(AbstractCopyAction.class
            .getResource("/com/mathworks/mwswing/resources/copy.gif"));

    public AbstractCopyAction() {
        super(MJUtilities.intlString("action.Copy"));
        putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_C, MENU_SHORTCUT_KEY_MASK));
        setComponentName("Copy");
        setButtonOnlyIcon(ICON);
        setEnabled(false);
    }
}
