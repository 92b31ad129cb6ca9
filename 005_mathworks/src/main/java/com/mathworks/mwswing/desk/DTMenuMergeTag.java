/*
 * Defines identity-compared tag objects that mark menus, menu items and actions so that separate
 * menu bars can be matched up and merged. A tag is stored under the string KEY, either in an
 * action's property table or, for a component with no action, as a Swing client property. The
 * getTag methods read from those same two places. Equality and hashing are final and based on
 * object identity, so two tags built with the same name never match.
 */
package com.mathworks.mwswing.desk;

import javax.swing.Action;
import javax.swing.JMenuItem;

public class DTMenuMergeTag
{
    protected String fName;

    protected DTMenuMergeTag(String name)
    {
	// The name is used only by toString. Tag lookups compare object references and never compare
	// names.
	fName = name;
    }

    public String toString()
    {
	return fName;
    }

    // TAGS

    public static final DTMenuMergeTag START_OF_MENU = new DTMenuMergeTag("StartOfMenu");
    public static final DTMenuMergeTag END_OF_MENU = new DTMenuMergeTag("EndOfMenu");

    public static final DTMenuMergeTag FILE = new DTMenuMergeTag("File");
    public static final DTMenuMergeTag EDIT = new DTMenuMergeTag("Edit");
    public static final DTMenuMergeTag WEB  = new DTMenuMergeTag("Web");
    public static final DTMenuMergeTag DESKTOP = new DTMenuMergeTag("Desktop");
    public static final DTMenuMergeTag WINDOW = new DTMenuMergeTag("Window");
    public static final DTMenuMergeTag HELP = new DTMenuMergeTag("Help");

    public static final DTMenuMergeTag NEW = new DTMenuMergeTag("New");
    public static final DTMenuMergeTag OPEN = new DTMenuMergeTag("Open");
    public static final DTMenuMergeTag CLOSE = new DTMenuMergeTag("Close");
    public static final DTMenuMergeTag CLOSE_GROUP = new DTMenuMergeTag("CloseGroup");
    public static final DTMenuMergeTag SAVE = new DTMenuMergeTag("Save");
    public static final DTMenuMergeTag PRINT = new DTMenuMergeTag("Print");
    public static final DTMenuMergeTag PRINT_SELECTION = new DTMenuMergeTag("PrintSelection");
    public static final DTMenuMergeTag PAGE_SETUP = new DTMenuMergeTag("PageSetup");
    public static final DTMenuMergeTag EXIT = new DTMenuMergeTag("Exit");

    public static final DTMenuMergeTag UNDO = new DTMenuMergeTag("Undo");
    public static final DTMenuMergeTag REDO = new DTMenuMergeTag("Redo");

    public static final DTMenuMergeTag CUT = new DTMenuMergeTag("Cut");
    public static final DTMenuMergeTag COPY = new DTMenuMergeTag("Copy");
    public static final DTMenuMergeTag PASTE = new DTMenuMergeTag("Paste");
    public static final DTMenuMergeTag SELECT_ALL = new DTMenuMergeTag("SelectAll");
    public static final DTMenuMergeTag DELETE = new DTMenuMergeTag("Delete");

    // Arrangement
    public static final DTMenuMergeTag TILE = new DTMenuMergeTag("Tile");
    public static final DTMenuMergeTag LEFT_RIGHT_SPLIT = new DTMenuMergeTag("LeftRightSplit");
    public static final DTMenuMergeTag TOP_BOTTOM_SPLIT = new DTMenuMergeTag("TopBottomSplit");
    public static final DTMenuMergeTag FLOAT = new DTMenuMergeTag("Float");
    public static final DTMenuMergeTag MAXIMIZE = new DTMenuMergeTag("Maximize");

    public static final DTMenuMergeTag CASCADE = new DTMenuMergeTag("Cascase");
    public static final DTMenuMergeTag MINIMIZE = new DTMenuMergeTag("Minimize");
    public static final DTMenuMergeTag CLOSE_ALL = new DTMenuMergeTag("CloseAll");

    public static final DTMenuMergeTag LAST_SINGLETON = new DTMenuMergeTag("LastSingleton");
    public static final DTMenuMergeTag LAST_GROUP = new DTMenuMergeTag("LastGroup");
    public static final DTMenuMergeTag LAST_DOCUMENT = new DTMenuMergeTag("LastDocument");

    public static final DTMenuMergeTag ABOUT = new DTMenuMergeTag("About");

    // Boundaries
    public static final DTMenuMergeTag FIRST_ARRANGEMENT = TILE;
    /**
     * These boundary constants alias existing tags rather than creating new ones. For example,
     * LAST_ARRANGEMENT is the very object MAXIMIZE, so an item tagged MAXIMIZE compares == to
     * LAST_ARRANGEMENT.
     */
    public static final DTMenuMergeTag LAST_ARRANGEMENT = MAXIMIZE;
    public static final DTMenuMergeTag FIRST_REARRANGED  = CASCADE;
    public static final DTMenuMergeTag LAST_REARRANGE = CLOSE_ALL;

    // USE

    /** The tag is stored using a string key into the action's property table. */
    public static final String KEY = "MenuMergeTagKey";

    /**
     * Use the tag to tag an action
     */
    public void setTag(Action action)
    {
	// Any earlier tag on the action is overwritten. Because one action can back several buttons
	// and menu items, tagging it tags every component built from it.
	action.putValue(KEY, this);
    }

    /**
     * Use the tag to tag either a menu item or a menu
     */
    public void setTag(JMenuItem menuItem)
    {
	// A tag on the action takes priority so that it travels with the action wherever the action is
	// reused. The client property is used only when the item has no action, as with a plain JMenu.
	Action action = menuItem.getAction();
	if (action != null) setTag(action);
	else menuItem.putClientProperty(KEY, this);
    }

    /**
     * Get the tag from the specified action state
     */
    public static DTMenuMergeTag getTag(Action action)
    {
	// This returns null when the action was never tagged.
	return (DTMenuMergeTag)action.getValue(KEY);
    }

    /**
     * Get the tag from the menu item.  Find the menu item in the action first, if no
     * action then look in the additional properties slot.
     */
    public static DTMenuMergeTag getTag(JMenuItem menuItem)
    {
	DTMenuMergeTag tag = null;
	Action action = menuItem.getAction();
	if (action != null) {
	    // The action is checked first. If it holds no tag, the lookup falls through to the client
	    // property. For example, a DTMenuOmission created with EDIT has no action, so EDIT is
	    // found through its client property.
	    tag = (DTMenuMergeTag)action.getValue(KEY);
	}
	if (tag == null) {
	    tag = (DTMenuMergeTag)menuItem.getClientProperty(KEY);
	}
	// The result is null when neither place holds a tag. Callers such as findMenu then treat the
	// menu as unmatched.
	return tag;
    }

    public final boolean equals(Object obj)
    {
	// Declaring this final keeps identity comparison for all subclasses, which the == checks in
	// menu merging rely on.
	return super.equals(obj);
    }

    public final int hashCode()
    {
	return super.hashCode();
    }

}
