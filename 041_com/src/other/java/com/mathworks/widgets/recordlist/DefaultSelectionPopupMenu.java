/*
 * Builds a selection popup from actions the provider returns, in a fixed order: cut, copy,
 * property get, duplicate, insert actions, delete, then editing actions, skipping any that are
 * null.
 */
package com.mathworks.widgets.recordlist;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJPopupMenu;

import javax.swing.JSeparator;

/**
 * DefaultSelectionPopupMenu is responsible for creating a popup menu on a selection in a <code>RecordPane</code>.
 * 
 * Groups of menu items are separated by separators when an earlier group
 * has added items.
 */

public class DefaultSelectionPopupMenu extends MJPopupMenu {

    public DefaultSelectionPopupMenu(IActionProvider actionProvider) {
        super();
        // setDefaultLightWeightPopupEnabled is JPopupMenu's static default, so it affects popup
        // menus created after this call, not only this one.
        setDefaultLightWeightPopupEnabled(false);
        
        // default actions
        MJAbstractAction duplicate = actionProvider.getAction(30);
        MJAbstractAction delete    = actionProvider.getAction(20);
        MJAbstractAction copy      = actionProvider.getAction(40);
        MJAbstractAction cut       = actionProvider.getAction(45);
        MJAbstractAction propGet   = actionProvider.getAction(0);
        
       // extension actions
        MJAbstractAction[] extensionActions = actionProvider.getEditingActions();
        MJAbstractAction[] additionalActions = actionProvider.getInsertActions();
        
        // build the menu
        boolean insertSeparator = false;
        // Cut is left out when it equals copy, so the same action is not listed twice.
        if (cut != null && !(cut.equals(copy))) {
            add(cut);
            insertSeparator = true;
        }
        if (copy != null) {
        	add(copy);
        	insertSeparator = true;
        }
        if (propGet != null) {
        	// Only cut and copy set the flag, and the first separator clears it, so a single
        	// separator divides them from the next item shown. For example, with cut, copy,
        	// duplicate and delete present, the menu is cut, copy, separator, duplicate, delete.
        	if (insertSeparator) {
        		add(new JSeparator());
        		insertSeparator = false;
        	}
        	add(propGet);
        }
        if (duplicate != null) {
            if (insertSeparator) {
                add(new JSeparator());
                insertSeparator = false;
            }
            add(duplicate);
        }
        if (additionalActions != null && additionalActions.length > 0) {
            if (insertSeparator) {
                add(new JSeparator());
                insertSeparator = false;
            }
            for (MJAbstractAction action : additionalActions) {
                add(action);
            }
        }
        if (delete != null) {
            if (insertSeparator) {
                add(new JSeparator());
                insertSeparator = false;
            }
            add(delete);
        }
        
        // A non-null editing array adds its group even when it is empty. A separator precedes it
        // only if cut or copy were added with nothing after them.
        boolean needsServicesSeparator = (extensionActions != null);
        
        if (needsServicesSeparator) {
            if (insertSeparator) {
                add(new JSeparator());
            }
            for (MJAbstractAction action : extensionActions) {
                add(action);
            }
        }
        
    }
}
