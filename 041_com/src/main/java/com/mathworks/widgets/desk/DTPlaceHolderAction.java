/*
 * Builds disabled, do-nothing actions that stand in for the standard edit commands (undo, redo,
 * cut, copy, paste, select all) in desktop menus and toolbars. Each factory passes a resource key,
 * a DTMenuMergeTag and a component name to the one constructor, which looks up the localized
 * label, hands the action to the tag and disables it. All factories except select all also attach
 * a toolbar icon.
 */
package com.mathworks.widgets.desk;

import com.mathworks.common.icons.CommonIcon;
import com.mathworks.mwswing.MJAbstractAction;

import java.awt.event.ActionEvent;

/**
 * Action which implements proper icon and naming for placeholder menu / 
 * toolbar items (Cut, Redo, Paste, Select All, etc).
 */
class DTPlaceHolderAction extends MJAbstractAction {

    static DTPlaceHolderAction getUndoPlaceHolder(Desktop desktop) {
        DTPlaceHolderAction action = new DTPlaceHolderAction(desktop, "action.Undo", DTMenuMergeTag.UNDO, "Undo");
        action.setButtonOnlyIcon(CommonIcon.UNDO.getIcon());
        return action;
    }
        
    static DTPlaceHolderAction getRedoPlaceHolder(Desktop desktop) {
        DTPlaceHolderAction action = new DTPlaceHolderAction(desktop, "action.Redo", DTMenuMergeTag.REDO, "Redo");
        action.setButtonOnlyIcon(CommonIcon.REDO.getIcon());
        return action;
    }

    static DTPlaceHolderAction getCutPlaceHolder(Desktop desktop) {
        DTPlaceHolderAction action = new DTPlaceHolderAction(desktop, "action.Cut", DTMenuMergeTag.CUT, "Cut");
        action.setButtonOnlyIcon(CommonIcon.CUT.getIcon());
        return action;
    }
        
    static DTPlaceHolderAction getCopyPlaceHolder(Desktop desktop) {
        DTPlaceHolderAction action = new DTPlaceHolderAction(desktop, "action.Copy", DTMenuMergeTag.COPY, "Copy");
        action.setButtonOnlyIcon(CommonIcon.COPY.getIcon());
        return action;
    }
        
    static DTPlaceHolderAction getPastePlaceHolder(Desktop desktop) {
        DTPlaceHolderAction action = new DTPlaceHolderAction(desktop, "action.Paste", DTMenuMergeTag.PASTE, "Paste");
        action.setButtonOnlyIcon(CommonIcon.PASTE.getIcon());
        return action;
    }
        
    static DTPlaceHolderAction getSelectAllPlaceHolder(Desktop desktop) {
        // Select all is the only placeholder built without an icon.
        return new DTPlaceHolderAction(desktop, "action.SelectAll", DTMenuMergeTag.SELECT_ALL, "SelectAll");
    }


    
/**
 * Generic constructor called by all of the factory methods here.
 */
    DTPlaceHolderAction(Desktop desktop, String nameKey, DTMenuMergeTag tag, String name) {
        // The label text is looked up by key in the desktop's string resources.
        super(Desktop.getString(desktop, nameKey));
        // The merge tag receives this action through its own setTag.
        tag.setTag(this);
        // A null name leaves the component name unset.
        if (name != null)
            setComponentName(name);
        // Disabled, so the item is shown but cannot be invoked.
        setEnabled(false);
    }
        
    public void actionPerformed(ActionEvent ev) { /* do nothing */ }
}
