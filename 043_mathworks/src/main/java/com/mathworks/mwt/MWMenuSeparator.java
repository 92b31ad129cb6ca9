package com.mathworks.mwt;

import java.awt.MenuContainer;
import java.awt.MenuItem;

/**
  * A menu separator, backed by an AWT menu item whose label is the string "-".
  */
public class MWMenuSeparator extends MWMenuComponent
{
	private MenuItem fItem;

	/**
	 * Ignored, so the label is always "-".
	 */
	public void setLabel(String l) {}
	public String getLabel() { return "-"; }

	/**
	  * Lazily creates the separator menu item.
	  */
	MenuItem getImpl()
	{
		if (fItem == null)
			fItem= new MenuItem("-");
		return fItem;
	}

	void disconnect()
	{
		if (fItem != null)
		{
			MenuContainer pj= fItem.getParent();
			if (pj != null)
				pj.remove(fItem);
		}
		super.disconnect();
	}
}
