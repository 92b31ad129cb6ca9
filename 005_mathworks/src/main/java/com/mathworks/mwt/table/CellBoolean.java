/*
 * Draws a Boolean table cell as a checkbox and toggles it with the mouse. A press inside the
 * checkbox of an editable cell stores the checkbox rectangle and makes this cell the table's
 * tracking cell. Drags then update whether the pointer is still inside that rectangle. A release
 * inside flips the value and fires a value-changed event. render reads the same fMouseIn flag and
 * tracking cell, so the rollover look appears only while this press is in progress.
 */
package com.mathworks.mwt.table;

import com.mathworks.mwt.decorations.Decorations;

import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

public class CellBoolean extends Cell {

	/**
	 * True while the pointer is inside fTrackRect during a press-drag-release sequence, and
	 * cleared on release.
	 */
	private boolean fMouseIn = false;
	/**
	 * Checkbox rectangle captured on a press and tested against later event points; it is null
	 * when no checkbox click is being tracked.
	 */
	private Rectangle fTrackRect = null;
	private boolean fHasRollover;
	

	public CellBoolean(Table table) {
		super(67, table);
	}


	/*
	 * @see com.mathworks.mwt.table.Cell#render(Graphics, int, int, Rectangle,
	 *      Object, Style, boolean)
	 */
	public void render(Graphics g, int row, int column, Rectangle bounds,
		Object data, Style style, boolean selected) {
		
		// Data must be Boolean
		if (!(data instanceof Boolean))
			return;
			
		boolean	value = ((Boolean) data).booleanValue();
		// Is mouse over this cell??
		Point trackingCell = getTable().getTrackingCell();
		boolean rollover = fMouseIn && // Is mouse over a track rect?
				trackingCell.x == column &&
				trackingCell.y == row;

		// Translating lets the checkbox position be computed from the cell's own origin; the
		// reverse translate restores g for the caller.
		g.translate(bounds.x, bounds.y);
		
		Point loc = getCheckboxLocation(bounds.width, bounds.height, style);
		Decorations.drawCheckbox(g, loc.x, loc.y, rollover, value, false,
				style.isEditable(), fHasRollover);
		
		g.translate(-bounds.x, -bounds.y);
	}


	private Point getCheckboxLocation(int width, int height, Style style) {
		int	checksize = Decorations.getChecksize();
		Point loc = new Point();
		
		Insets margins = style.getMargins();

		// An alignment value other than 0, 1 or 2 leaves that coordinate at 0.
		switch (style.getHAlignment()) {
			case 0:
				loc.x = margins.left;
				break;

			case 1:
				// For example, width 40, left margin 2, right margin 4 and checksize 12 give 2 +
				// (40 - 2 - 4 - 12) / 2 = 13.
				loc.x = margins.left + (width - margins.left - margins.right - checksize)/2;
				break;

			case 2:
				loc.x = width - margins.right - checksize;
				break;
		}

		switch (style.getVAlignment()) {
			case 0:
				loc.y = margins.top;
				break;

			case 1:
				loc.y = margins.top + (height - margins.top - margins.bottom - checksize)/2;
				break;

			case 2:
				loc.y = height - margins.bottom - checksize;
				break;
		}
		
		return loc;
		
	}


	private final void getCheckBounds(int row, int column, Rectangle out) {
		if(null == out)
			return;
		
		// Uses the same placement as render, so hit tests match the drawn checkbox.
		getTable().getCellBoundsInternal(row, column, true, out);
		Style	style = getTable().getCellStyle(row, column);

		int	checksize = Decorations.getChecksize();
		Point loc = getCheckboxLocation(out.width, out.height, style);
		
		// Set the rect to the bounds of the checkbox
		out.x += loc.x;
		out.y += loc.y;
		out.width = checksize;
		out.height = checksize;
	}


	/*
	 * @see com.mathworks.mwt.table.Cell#mousePressed(MouseEvent, int, int,
	 *      Object)
	 */
	public boolean mousePressed(MouseEvent e, int row, int column, Object data) {
		boolean consumed = false;
		Style style = getTable().getCellStyle(row, column);
		if (style.isEditable()) {
			Point p = e.getPoint();
			Rectangle r = new Rectangle();
			getCheckBounds(row, column, r);
			// Cleared first so a press outside the box leaves no old rectangle for drag or release
			// to act on.
			fTrackRect = null;
			fMouseIn = r.contains(p.x, p.y);
			if(fMouseIn){
			getTable().setTrackingCell(row, column);
			fTrackRect = r;
			getTable().repaintCells(row, column, row, column);
			getTable().select(row, column);
			consumed = true;
		}
		}
		return consumed;
	}


	/**
	 * Track the mouse, and return whether the mouse is inside the track rect
	 */
	private final boolean trackMouse(Point p, int row, int column){
		boolean mouseIn = (fTrackRect != null && fTrackRect.contains(p));
		if(fMouseIn != mouseIn){
			fMouseIn = mouseIn;
			getTable().repaintCells(row, column, row, column);
		}
		return fMouseIn;
	}

	
	/*
	 * @see com.mathworks.mwt.table.Cell#mouseReleased(MouseEvent, int, int,
	 *      Object)
	 */
	public boolean mouseReleased(MouseEvent e, int row, int column, Object data) {
		// Return true if track rect is not null, meaning this cell was clicked on
		if (fTrackRect == null)
			return false;

		Point trackingCell = getTable().getTrackingCell();
		if (trackingCell.x == column && trackingCell.y == row) {
			boolean trackMouse = trackMouse(e.getPoint(), row, column);
			// Moves the tracking cell away from this cell before the value changes.
			getTable().setTrackingCell(-2, -2);

			// Notify listeners?
			if (trackMouse) {
				Boolean	cellData = (Boolean) getTable().getCellData(row, column);
				boolean	value = cellData.booleanValue();

				if (getTable().getTreeData() != null) {
					TreeData	treeData = getTable().getTreeData();
					// With tree data, the new value is written through the tree item for this row
					// instead of directly into the table.
					treeData.setItem(treeData.getItemId(row), column, new Boolean(!value));
				} else
					getTable().setCellData(row, column, new Boolean(!value));
				getTable().repaintCells(row, column, row, column);
				// The event carries the value from before the toggle.
				getTable().fireValueChangedEvent(row, column, cellData);
			}
		}
		// Reached whenever a press started tracking, even if the release lands on another cell, so
		// the state is always cleared and the release is reported as consumed.
		fTrackRect = null;
		fMouseIn = false;
		return true;
	}
	
	
	/*
	 * @see com.mathworks.mwt.table.Cell#mouseDragged(MouseEvent, int, int,
	 *      Object)
	 */
	public boolean mouseDragged(MouseEvent e, int row, int column, Object data) {
		Point trackingCell = getTable().getTrackingCell();
		if (trackingCell.x == column && trackingCell.y == row)
			trackMouse(e.getPoint(), row, column);
		return fTrackRect != null;
	}

}
