/*
 * Holds the data of one list row: an id, a private copy of its strings with a same-length array of
 * widths, an icon, a nesting level, and the fIsTwisted, fSelected and fCanHaveKids flags.
 */
package com.mathworks.mwt;

import java.awt.Image;
import java.io.Serializable;

/**
 * Represents a list item
 */

class ListItem implements Serializable {
	// Fields
	int fId;
	boolean fIsTwisted;
	boolean fCanHaveKids;
	int fLevel;
	boolean fSelected;
	String fString[];
	int fStringWidth[];
	Image fIcon;
	
	
	public ListItem(int id, String string[], Image icon, int level, boolean canHaveKids ) {
		fCanHaveKids=canHaveKids;
		fIsTwisted=false;
		fSelected=false;
		fString = string.clone();
		fStringWidth = new int[string.length];
		for (int i=0; i<string.length; i++) {
			// Every width starts at -1, with one slot per string.
			fStringWidth[i] = -1;
		}
		fId=id;
		fLevel=level;
		fIcon=icon;
	}
	
	
}
