package com.mathworks.ide.inspector;

import com.mathworks.mlwidgets.inspector.NamedEditor;
import com.mathworks.mlwidgets.inspector.PropertyTarget;
import com.mathworks.beans.editors.MWPropertyEditorUtils;
import com.mathworks.beans.editors.ModelessPropertyEditor;
import com.mathworks.mwt.MWImageResource;
import com.mathworks.mwt.decorations.Decorations;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * PropertyCellCustomEdit represents a PropertyCell value that presents 
 * a text editing field along with an ellipsis button for support 
 * of external editors.
 */
class PropertyCellCustomEdit extends PropertyCellEditField {

	// Valriables to control the ellipsis external editor button.
	private Rectangle fTrackRect = null;
	private boolean fTracking = false;
	private boolean fMouseIn = false;
   private PropertyDialog fEditorDialog = null;

	/**
	  * PropertyCellCustomEdit constructor. Creates a new PropertyCell.
	  * @param PropertyViewList view
	  * @param PropertyTarget target
	  * @param int row
	  * @param int column
	  * @param NamedEditor UI text editor reference
	  */
   PropertyCellCustomEdit(PropertyViewList view, PropertyTarget target, int row, int column, 
							 NamedEditor e) {
      super(view, target, row, column, e);
   }

	/**
	  * isTracking returns's flag that controls dragging event for the ellipsis button.
	  */
	boolean isTracking() {
		return fTracking;
	}

	/**
	  * finishEdit is called to reset the PropertyText edit field at the end of
	  * the edit process and is called as a cleanup call.
	  */
	void finishEdit() {
		// Hide the text edit field.
		super.finishEdit();

		// The text field is hidden first, then any open dialog is closed and forgotten. A repeat
		// call closes nothing.
		if (fEditorDialog != null) {
			fEditorDialog.closeWindow();
			fEditorDialog = null;
		}
	}

	/**
	  * clickValue handles the mouse pressed down event in the row's value cell.
	  * @param Point curPoint
	  * @param Rectangle r
	  * @return boolean
	  */
	boolean clickValue(Point curPoint, Rectangle r) {
		// Determine if the click occured in the ellipsis button area and
		// start tracking the button if so.
		int ellipsisWidth = 0;
		int ellipsisHeight = r.height - 1;
		// Same square as in PropertyCellCustom: r = (10,20,100,16) gives (10,21,15,15).
		// PropertyCellEditField places the text field to its right.
		Rectangle rFull = new Rectangle(r.x, r.y + 1, ellipsisHeight, ellipsisHeight);
		Rectangle rEdit = new Rectangle(rFull.x + rFull.width, rFull.y, r.width - rFull.width, rFull.height);

		if (rFull.contains(curPoint)) {
			fTrackRect = rFull;
			fTracking = true;
			fMouseIn = true;

			Graphics g = getView().getGraphics();
			try {
				drawIconButton(g, fMouseIn, fTrackRect);
			} finally {
				if (g != null)
					g.dispose();
			}
			return true;
		} else {
			// Clicks off the button reach PropertyCellEditField, which selects the row and opens
			// the text field.
			return super.clickValue(curPoint, r);
		}
	}

	/**
	  * mouseReleased handles the mouse released event in the row's value cell.
	  * Initiate invocation of an external editor, if the editor button was
	  * pressed.
	  * @param Point curPoint
	  * @return boolean
	  */
	boolean mouseReleased(Point curPoint) {
		// A release after a press on the button is consumed anywhere. The editor opens only when
		// the release is over the button.
		if (fTracking == true) {
			// Determine if the release occured over the ellipsis button area and
			// pop up the editor if so.
			if (fTrackRect.contains(curPoint)) {
				// The mouse button has been released. Redraw the track rect and
				// open the editor.
				getView().repaint(5);
				invokeContentEditor();
			}
			// Tracking is reset whether or not the editor opened.
			fTracking = false;
			fTrackRect = null;
			fMouseIn = false;
			return true;
		} else {
			return (super.mouseReleased(curPoint));
		}
	}

	/**
	  * mouseDragged handles the mouse dragged event within the row's value cell.
	  * @param Point curPoint
	  * @return boolean
	  */
	boolean mouseDragged(Point curPoint) {
		boolean bMouseTrack = false;

		if (fTracking == true) {
			bMouseTrack = fTrackRect.contains(curPoint);
			// Redraw only when the pointer crosses the button edge.
			if (bMouseTrack != fMouseIn) {
				// The mouse pointer has passed over the button, either into or out
				// of the button rectangle. Change the image button accordingly.
				fMouseIn = bMouseTrack;

				// Change the state of the ellipsis button according to where
				// the drag is occurring.
				Graphics g = getView().getGraphics();
				try {
					drawIconButton(g, fMouseIn, fTrackRect);
				} finally {
					if (g != null)
						g.dispose();
				}
			}
			return false;
		} else {
			return (super.mouseDragged(curPoint));
		}
	}

   /**
     * drawValue renders this PropertyCell's value within its
     * value cell bounds.
     * @param Graphics g
     * @param Rectangle r
     */
   void drawValue(Graphics g, Rectangle r) {
      int ellipsisWidth = 0;
		int ellipsisHeight = r.height - 1;
      Rectangle rFull = new Rectangle(r.x, r.y + 1, ellipsisHeight, ellipsisHeight);
      Rectangle rEdit = new Rectangle(rFull.x + rFull.width, rFull.y, r.width - rFull.width, rFull.height);

      super.drawValue(g, r);
      // The button is painted last so it sits on top of the value text.
      drawIconButton(g, false, rFull);
   }

   /**
     * customEditorClosed is called by the alternate custom editors to set their state to closed.
     */
   void customEditorClosed() {
      // Only forgets the dialog, so finishEdit will not try to close it.
      fEditorDialog = null;
   }

	/**
	  * drawIconButton draws the editor button, pressed or not, with the editor's icon.
	  * @param g
	  * @param flag
	  * @param bounds
	  */
	protected void drawIconButton(Graphics g, boolean flag, Rectangle bounds) {
		MWImageResource ellipsisImage = null;

		// Nothing is drawn for a cell that can't be edited.
		if (isEditable() == false) {
			return;
		} else {
			// Get the icon from the editor, if any and draw it.
			Image iconImage = MWPropertyEditorUtils.getIcon(getEditor());
			if (iconImage != null) {
				ellipsisImage = new MWImageResource(iconImage);
				ellipsisImage.getImage();
			}
 			// The bevel is drawn with or without an icon. Non-editable cells return earlier and
 			// get no button.
 			Decorations.drawButtonBevel(g, bounds, flag, false, true);
			if (iconImage != null)
				Decorations.drawButtonImage(g, iconImage, bounds.x + 1, bounds.y + 1, flag, true);
		}
	}

   /**
     * invokeContentEditor opens an external editor for the value: the modeless
		* editor if the editor is one, otherwise a PropertyDialog.
     */
  	void invokeContentEditor() {
		// Check for a modeless property editor first
		if (getEditor() instanceof ModelessPropertyEditor) {
			// Only modeless editors are special-cased here. Every other editor opens a
			// PropertyDialog, which is kept for finishEdit.
			ModelessPropertyEditor sup = (ModelessPropertyEditor) getEditor();
			sup.invokeModelessEdit();
		} else {
			fEditorDialog = new PropertyDialog(getName(), this);
		}
  	}
}
