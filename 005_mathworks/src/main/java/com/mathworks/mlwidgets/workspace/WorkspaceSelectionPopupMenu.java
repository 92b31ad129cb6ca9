/*
 * Builds a popup menu from the actions an IWorkspaceActionProvider returns, and groups them with
 * separators. reinitialize empties the menu and fills it again, so the same menu object can be
 * rebuilt whenever the provider's actions change. The constructor runs that rebuild once.
 */
package com.mathworks.mlwidgets.workspace;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJPopupMenu;

import javax.swing.JPopupMenu;

/** provide a generic Workspace popup menu which can be populated with a collection of actions. 
 *  The actions are provided by an IWorkspaceActionProvider, which the menu uses to build itself. */
public class WorkspaceSelectionPopupMenu extends MJPopupMenu {
    
    /** Constructor.
     * @param   provider            provider for the menu's contents */
    public WorkspaceSelectionPopupMenu(IWorkspaceActionProvider provider) {
        // This is a static Swing setting, so every popup menu created afterwards in the JVM
        // becomes heavyweight, not just this one.
        JPopupMenu.setDefaultLightWeightPopupEnabled(false);        
        reinitialize(provider);
    }

    /** @param   provider   provider for the menu's contents */
    public void reinitialize(IWorkspaceActionProvider provider) {
        // Clears everything a previous call built, so a rebuild does not stack new items under the
        // old ones.
        dispose();
        removeAll();

        // Each slot asks the provider for a fixed command id. Any slot may come back null, and a
        // null action is simply left out of the menu.
        MJAbstractAction defaultAction = provider.getAction(0);
        MJAbstractAction creationAction = provider.getAction(20);
        MJAbstractAction deletionAction = provider.getAction(30);
        MJAbstractAction openingAction = provider.getAction(40);
        MJAbstractAction designAction = provider.getAction(100);
        MJAbstractAction syncAction = provider.getAction(45);
        MJAbstractAction[] editingActions = provider.getEditingActions();

        boolean needsSeparator = false;

        // The sync action is skipped when it equals the opening action, so one action is never
        // listed twice.
        if (syncAction != null && !(syncAction.equals(openingAction)))
        {
            add(syncAction);
            needsSeparator = true;
        }
        if (openingAction != null)
        {
            add(openingAction);
            needsSeparator = true;
        }
        if (designAction != null)
        {
            add(designAction);
            needsSeparator = true;
        }
        // A separator goes in only if the first group added something, so the menu never begins
        // with a separator.
        if (needsSeparator)
        {
            addSeparator();
            needsSeparator = false;
        }            
        if (defaultAction != null)
        {
            add(defaultAction);
            needsSeparator = true;
        }            
        if (deletionAction != null)
        {
            add(deletionAction);
            needsSeparator = true;
        }                
        if (creationAction != null)
        {
            add(creationAction);
            needsSeparator = true;
        }

        // The separator before the editing actions is added lazily, just ahead of the first one,
        // so no trailing separator appears when the array is null or empty. For example, a default
        // action plus two editing actions gives: default, separator, edit1, edit2.
        if (editingActions != null)
        {
            for (int i=0; i<editingActions.length; i++)
            {
                if (needsSeparator)
                {
                    addSeparator();
                    needsSeparator = false;
                }   
                add(editingActions[i]);
            }       
        }
    }
}
