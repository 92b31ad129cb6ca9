package com.mathworks.ide.inspector;

import com.mathworks.mwt.MWMenu;
import com.mathworks.mwt.MWMenuComponent;
import com.mathworks.mwt.MWMenuItem;
import com.mathworks.mwt.MWMenuSeparator;
import com.mathworks.mwt.command.MWCommandTarget;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

/**
  * PropertyCellCustomEnum represents a PropertyCell value that presents
  * a menu of tags for enumeration value selection.
  */
class PropertyCellCustomEnum extends PropertyCellCustom implements MWCommandTarget {
	// Unique menu item identifier.
	private static final int CUSTOM_CMD = 10001;
	// The editor's tag menu.
	private MWMenu fMenu = null;

	/** 
	 * PropertyCellCustomEnum constructor. Use the constructor of the super class
	 * which creates a new PropertyCell.
	 * @param PropertyViewList view
	 * @param PropertyTarget target
	 * @param int row
	 * @param int column
	 * @param NamedEditor UI text editor reference
	 */
	PropertyCellCustomEnum(PropertyViewList view, PropertyTarget target, int row, int column,
							 NamedEditor e) {
		super(view, target, row, column, e);
	}

	/**
	  * dispose disposes menu resources.
	  */
	void dispose() {
		// Detaches and forgets the menu. The next click builds a fresh one.
		if (fMenu != null) {
			fMenu.disconnect();
			fMenu = null;
		}
	}

	/**
	  * clickValue displays the editor's tag menu.
	  */
	boolean clickValue(Point curPoint, Rectangle r) {
		int ellipsisWidth = 0;
		int ellipsisHeight = r.height - 1;
		Rectangle rFull = new Rectangle(r.x, r.y + 1, ellipsisHeight, ellipsisHeight);
		Rectangle rEdit = new Rectangle(rFull.x + rFull.width, rFull.y, r.width - rFull.width, rFull.height);

		// A click anywhere in the value cell displays the full tag menu.
		if (r.contains(curPoint)) {
			// The menu is rebuilt every time from the editor's current tags.
			// Draw the ellipsis button in the pressed state.
			Graphics g = getView().getGraphics();
			// Pressed look while the menu is open. The Graphics obtained from the view is disposed
			// here.
			drawIconButton(g, true, rFull);
			g.dispose();

			String tags[] = getEditor().getTags();
			int i;
			MWMenuItem menuItem;

			// Create the menu if it doesn't exist yet.
			if (fMenu == null) {
				// Created once and attached to the view. Later clicks reuse it after removeAll.
				fMenu = new MWMenu("");
				fMenu.attachTo(getView()); // attach the menu to the view
			}

			// Clear the previous items from the menu.
			fMenu.removeAll();

			// Add the tags from the editor to the menu. If the tag ends with
			// an ellipsis "..." then the menu item invokes that editor.
			for (i = 0; i < tags.length; i++) {
				MWMenuComponent item = null;
				// Tags starting with "-" become separators and get no command.
				if (tags[i].startsWith("-")) {
					// Create a separator.
					MWMenuSeparator sep = new MWMenuSeparator();
					item = sep;
				} else {
					// Create a menu item.
					menuItem = new MWMenuItem(tags[i]);
					menuItem.setFont(PropertyViewList.sInspectorFont);
					menuItem.setTarget(this);
					// The item whose text equals the current value is checked.
					menuItem.setState(tags[i].equals(getEditor().getAsText()));
					// Non-"..." items use their index in tags as their command. Separators are
					// also added, so that index equals the menu position doCommand looks up. For
					// {"on","-","off"}, "off" is command 2 and component 2.
					if (tags[i].endsWith("...")) {
						// Use the editor command ID instead of the menu item index.
						menuItem.setCommand(CUSTOM_CMD);
					} else {
						menuItem.setCommand(i);
					}
					item = menuItem;
				}
				if (item != null) {
					fMenu.add(item);
				}
			}

			// Show the tags menu aligned with the right edge of the button.
			fMenu.show(getView(), rFull.x + rFull.width, rFull.y);

			// Notify the view to paint the hilite for this item.
			getView().selectItem(getItemId());
			return true;
		} else {
			// Reached only for points outside r, since any click inside opens the menu.
			return super.clickValue(curPoint, r);
		}
	}

	/**
	  * doCommand handles a selection from the tag menu.
	  * @param commandID
	  */
	public void doCommand(int commandID) {
		if (commandID == CUSTOM_CMD) {
			getView().repaint();
			// Show external property editor.
			invokeContentEditor();
		} else if (commandID >= 0) {
			// Set value if an enumeration value was selected.
			MWMenuComponent menuComponent = fMenu.getMenuComponent(commandID);
			// If no component is at that position, the value is left unchanged.
			if (menuComponent != null) {
				getEditor().setAsText(menuComponent.getLabel());
				getView().repaint();
			}
		}
	}
}
