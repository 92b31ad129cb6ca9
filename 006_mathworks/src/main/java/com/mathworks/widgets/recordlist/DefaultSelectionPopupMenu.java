/*
 * Builds the context menu for a selection in a record list from the provider's actions with ids
 * 45, 40, 0, 30 and 20, followed by its editing actions, skipping any that are null. Items keep
 * that order, and at most one separator splits the leading group from the first later item.
 */
package com.mathworks.widgets.recordlist;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJPopupMenu;

import javax.swing.JSeparator;

public class DefaultSelectionPopupMenu extends MJPopupMenu
{
   public DefaultSelectionPopupMenu(IActionProvider ap)
   {
      super();
      setDefaultLightWeightPopupEnabled(false);

      MJAbstractAction openInWin 
         = ap.getAction(40);
      MJAbstractAction openInTab 
         = ap.getAction(0);
      MJAbstractAction copy 
         = ap.getAction(30);
      MJAbstractAction paste 
         = ap.getAction(20);

      MJAbstractAction action = ap.getAction(45);

      MJAbstractAction actions[] = ap.getEditingActions();

      boolean pendingSep = false;
      // The id-45 action is left out when it equals the id-40 action, so the same action is not
      // listed twice.
      if (action != null && !action.equals(openInWin))
      {
         //no separator, always first
         add(action);
         pendingSep = true;
      }
      if (openInWin != null)
      {
         add(openInWin);
         pendingSep = true;
      }

      if (openInTab != null)
      {
         if (pendingSep)
         {
            add(new JSeparator()); 
            // Clearing the flag here means at most one separator is ever added, between the first
            // one or two items and whatever follows them.
            pendingSep = false;
         }
         add(openInTab);
      }
      if (copy != null)
      {
         if (pendingSep)
         {
            add(new JSeparator());  
            pendingSep = false;
         }
         add(copy);

      }
      if (paste != null)
      {
         if (pendingSep)
         {
            add(new JSeparator());  
            pendingSep = false;
         }
         add(paste);
      }
      //now the editing
      if(actions!=null)
      {
         if (pendingSep)
         {
            add(new JSeparator());
            pendingSep = false;
         }
         for (int i = 0; i < actions.length; i++)
         {
            add(actions[i]);
         }
      }
   }
}
