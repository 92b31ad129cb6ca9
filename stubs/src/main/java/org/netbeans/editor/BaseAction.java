package org.netbeans.editor;

import java.awt.event.ActionEvent;
import javax.swing.Action;
import javax.swing.text.JTextComponent;
import javax.swing.text.TextAction;

/**
 * Stands in for the early NetBeans editor library's BaseAction: a text action that gets its
 * target component passed in.
 */
public abstract class BaseAction extends TextAction {
    public static final String POPUP_MENU_TEXT = "PopupMenuText";
    public static final String LOCALE_DESC_PREFIX = "desc-";
    public static final String LOCALE_POPUP_PREFIX = "popup-";
    public static final String ICON_RESOURCE_PROPERTY = "IconResource";
    public static final String NO_KEYBINDING = "no-keybinding";

    public static final int SELECTION_REMOVE = 1;
    public static final int MAGIC_POSITION_RESET = 2;
    public static final int ABBREV_RESET = 4;
    public static final int UNDO_MERGE_RESET = 8;
    public static final int WORD_MATCH_RESET = 16;
    public static final int CLEAR_STATUS_TEXT = 32;
    public static final int NO_RECORDING = 64;
    public static final int SAVE_POSITION = 128;

    protected int updateMask;

    public BaseAction(String name) {
        this(name, 0);
    }

    public BaseAction(String name, int updateMask) {
        super(name);
        this.updateMask = updateMask;
    }

    public void actionPerformed(ActionEvent evt) {
        JTextComponent target = getTextComponent(evt);
        if (target != null) {
            actionPerformed(evt, target);
        }
    }

    public abstract void actionPerformed(ActionEvent evt, JTextComponent target);

    public String getName() {
        return (String) getValue(Action.NAME);
    }

    protected Object getDefaultShortDescription() {
        return getValue(Action.NAME);
    }
}
