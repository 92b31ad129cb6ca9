/*
 * Builds the context menu shown when nothing is selected in a record list, from actions the
 * IActionProvider returns by id. A sort submenu comes first when the provider is a RecordlistTable
 * that has sort items, then the action with id 15, then the action with id 10 last.
 */
package com.mathworks.widgets.recordlist;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJCheckBoxMenuItem;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJPopupMenu;

public class DefaultNoSelectionPopupMenu extends MJPopupMenu
{
	public DefaultNoSelectionPopupMenu(IActionProvider ap)
	{
		super();
		setDefaultLightWeightPopupEnabled(false);
		
		MJCheckBoxMenuItem[] sortMenuItems = new MJCheckBoxMenuItem[0];
		
		if (ap instanceof RecordlistTable)
		{
			RecordlistTable rlTable = (RecordlistTable)ap;
			sortMenuItems = rlTable.getSortMenuItems();
		}
		
		MJAbstractAction action;
		
		action = ap.getAction(15);
		
		MJAbstractAction selectAll = ap.getAction(10);
		boolean shouldPrependSep = false;
		if (sortMenuItems.length>0)
		{
			MJMenu sortMenu = new MJMenu(RecordlistResources.getSortMenu());
			for (int i = 0; i < sortMenuItems.length; i++)
			{
				sortMenu.add(sortMenuItems[i]);
			}
			this.add(sortMenu);
			shouldPrependSep = true;
		}
		
		if(action!=null)
		{
			this.add(action);
			shouldPrependSep = true;
		}
		if(selectAll!=null)
		{
			// A separator appears only when something precedes the last action, so a menu holding
			// just that action has none.
			if(shouldPrependSep)
				this.addSeparator();
			this.add(selectAll);
		}
	}
}
