package com.mathworks.mwswing.action;

import com.mathworks.mwswing.ClipboardListener;
import com.mathworks.mwswing.ClipboardMonitor;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.PlatformInfo;

import java.awt.datatransfer.DataFlavor;
import java.awt.event.KeyEvent;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

/**
 * The shared Paste action of the menus: a subclass does the work. Created disabled, like the other
 * abstract actions here, until its owner enables it.
 */
public abstract class AbstractPasteAction extends MJAbstractAction implements ClipboardListener {
    public static final ImageIcon ICON = new ImageIcon(AbstractPasteAction.class
            .getResource("/com/mathworks/mwswing/resources/paste.gif"));

    public AbstractPasteAction() {
        super(MJUtilities.intlString("action.Paste"));
        putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_V, MENU_SHORTCUT_KEY_MASK));
        setComponentName("Paste");
        setButtonOnlyIcon(ICON);
        setEnabled(false);
    }

    /** With stringsOnly, enabled while the clipboard holds text (always on Unix, where it is not watched). */
    public AbstractPasteAction(boolean stringsOnly) {
        this();
        fStringsOnly = stringsOnly;
        if (stringsOnly) {
            if (PlatformInfo.isUnix()) {
                setEnabled(true);
            } else {
                ClipboardMonitor.addListener(this);
                clipboardContentTypeChanged(ClipboardMonitor.getFlavors());
            }
        }
    }

    private boolean fStringsOnly;

    public void clipboardContentTypeChanged(DataFlavor[] flavors) {
        if (!fStringsOnly) {
            return;
        }
        boolean found = false;
        for (int i = 0; !found && flavors != null && i < flavors.length; ++i) {
            found = DataFlavor.stringFlavor.equals(flavors[i]);
        }
        setEnabled(found);
    }
}
