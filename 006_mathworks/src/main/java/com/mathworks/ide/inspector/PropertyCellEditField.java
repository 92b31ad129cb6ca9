package com.mathworks.ide.inspector;

import com.mathworks.mlwidgets.inspector.NamedEditor;
import com.mathworks.mlwidgets.inspector.PropertyTarget;
import com.mathworks.beans.editors.MWPropertyEditorUtils;
import com.mathworks.mwt.MWUtils;
import com.mathworks.mwt.decorations.Decorations;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * PropertyCellEditField represents a PropertyCell value that presents 
 * a text editing field.
 */
class PropertyCellEditField extends PropertyCell {

	// The editor's text field over the value cell.
	// Set's editable text property value through the associated NamedEditor.
	private PropertyText fEditField = null;

	/**
	  * PropertyCellEditField constructor. Use the constructor of the super class
	  * which creates a new PropertyCell.
	  * @param PropertyViewList view
	  * @param PropertyTarget target
	  * @param int row
	  * @param int column
	  * @param NamedEditor UI text editor reference
	  */
   PropertyCellEditField(PropertyViewList view, PropertyTarget target, int row, int column, 
							 NamedEditor e) {
      super(view, target, row, column, e);
   }

	/**
	  * isEditInProgress
	  * @return boolean The state of whether an edit operation is in progress.
	  */
	boolean isEditInProgress() {
		// The field is kept, hidden, after an edit. An edit counts as in progress only while it is
		// shown.
		return fEditField != null && fEditField.isVisible();
	}

	/**
	  * updateBounds moves the visible edit field to the current bounds of the value cell.
	  */
	void updateBounds() {
		// Keeps the field to the right of the button. r = (10,20,100,16) gives rEdit (25,21,85,15)
		// and field bounds (26,21,84,15).
		if (fEditField != null && fEditField.isVisible()) {
			Rectangle r = getView().getItemRect(getItemId(), 1);
			int ellipsisHeight = r.height - 1;
			Rectangle rFull = new Rectangle(r.x, r.y + 1, ellipsisHeight, ellipsisHeight);
			Rectangle rEdit = new Rectangle(rFull.x + rFull.width, rFull.y, r.width - rFull.width, rFull.height);
			fEditField.setBounds(rEdit.x + 1, rEdit.y, rEdit.width - 1, rEdit.height);
		}
	}

	/**
	  * startEdit
	  * @param Rectangle r
	  */
	void startEdit(Rectangle r) {
		// Only handle events when the editor field is enabled.
		if (MWPropertyEditorUtils.isTopLevelEditable(getEditor()) == false)
			return;

		// Created and added to the view once. Later edits reuse the same field.
		if (fEditField == null) {
			fEditField = new PropertyText(this, getEditor());
			getView().add(fEditField);
			fEditField.setFont(getView().getFont());
		}

		// Populate the field with the cell's current value.
		if (getEditor().getValue() != null) {
			fEditField.setInitialText(getEditor().getAsText());
		} else {
			fEditField.setInitialText("");
		}
		fEditField.setBounds(r.x + 1, r.y, r.width - 1, r.height);
		fEditField.validate();
		// Scroll back to the start and select all, so typing replaces the old value. Focus is
		// requested only after the field is shown.
		fEditField.getView().setHScrollAmount(0);
		fEditField.selectAll();
		fEditField.setVisible(true);
		fEditField.requestFocus();
	}

	/**
	  * finishEdit is called to reset the PropertyText edit field at the end of
	  * the edit process and is called as a cleanup call.
	  */
	void finishEdit() {
		if (isEditInProgress()) {
			// Only when the frame is inactive, the row under the field is queued for repaint, so
			// the area the field covered gets redrawn.
			if (MWUtils.isParentFrameActive(getView()) == false) {
				// Repaint the row occupied by the edit field.
				Rectangle r = getView().getBounds();
				r.y = fEditField.getLocation().y;
				r.height = getView().getCellHeight();

				// Add a new repaint request to the event queue.
				getView().repaint(5, r.x, r.y, r.width, r.height);
			}

			// Hide the edit field.
			fEditField.setVisible(false);

			// Give the focus back to the inspector strip.
			getView().requestFocusInWindow();

		}
	}

   /**
     * drawValue draws the contained value onto the cellCanvas with the background
     * and foreground appropriately set and cleared.
     * @param Graphics g
     * @param Rectangle r the bounds within which to render the value.
     */
   void drawValue(Graphics g, Rectangle r) {
       super.drawValue(g, r);

		// If the editor is editable, set the color to black, otherwise to gray
		if (MWPropertyEditorUtils.isTopLevelEditable(getEditor())) {
			int ellipsisWidth = 0;
			int ellipsisHeight = r.height - 1;
			Rectangle rFull = new Rectangle(r.x, r.y + 1, ellipsisHeight, ellipsisHeight);
			Rectangle rEdit = new Rectangle(rFull.x + rFull.width, rFull.y, r.width - rFull.width, rFull.height);
				
			if(isEditable()) 
				g.setColor(Color.black);
			else
				g.setColor(Decorations.getColor(9));//GRAYED COLOR
		}
   }

	/**
	  * startEdit. Use the bounds from the view to construct the bounds for
	  * the edit field.
	  */
	void startEdit() {
		// Place the edit field in the value column, to the right of the
		// square button area.
		Rectangle r = getView().getItemRect(getItemId(), 1);
		// r = (10,20,100,16) becomes (25,20,85,15), and startEdit(r) then sets the field to
		// (26,20,84,15).
		int width = r.height - 1;
		r.x += width;
		r.width -= width;
		r.height--;
		startEdit(r);
	}

	/**
	  * clickName handles a click over the PropertyCell name area.
	  * @param Point curPoint the Point where the mouse was clicked.
	  * @param Rectangle r the containing Rectangle of the PropertyCell
	  * @return boolean. True for handled. False otherwise.
	  */
	boolean clickName(Point curPoint, Rectangle r) {
		// A click on the name also selects the row and opens the text field. It always counts as
		// handled.
		getView().selectItem(getItemId());
		startEdit();
		return true;
	}

	/**
	  * clickValue handles the mouse pressed down event in the cellCanvas (value)
	  * cell.
	  * @param Point curPoint
	  * @param Rectangle r
	  * @return boolean True if handled and false otherwise.
	  */
	boolean clickValue(Point curPoint, Rectangle r) {
		// Any click in the value cell opens the text field. Subclasses catch button clicks before
		// this.
		getView().selectItem(getItemId());
		startEdit();
		return true;
	}
}
