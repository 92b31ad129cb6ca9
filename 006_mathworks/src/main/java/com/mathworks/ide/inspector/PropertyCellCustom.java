package com.mathworks.ide.inspector;

import com.mathworks.mlwidgets.inspector.NamedEditor;
import com.mathworks.mlwidgets.inspector.PropertyTarget;
import com.mathworks.beans.editors.MWPropertyEditorUtils;
import com.mathworks.beans.editors.ModelessPropertyEditor;
import com.mathworks.hg.types.HGColorEditor;
import com.mathworks.mwt.MWImageResource;
import com.mathworks.mwt.decorations.Decorations;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * PropertyCellCustom represents a PropertyCell value that supports an ellipsis
 * button for support of external editors.
 */
class PropertyCellCustom extends PropertyCell {

	// Valriables to control the ellipsis editor button.
	private Rectangle fTrackRect = null;
	/**
	 * True from a press on the button until the next release. fTrackRect is set for exactly that
	 * span.
	 */
	private boolean fTracking = false;
	/**
	 * Whether the pointer is over the button during tracking, so a drag redraws only when the
	 * pointer crosses the edge.
	 */
	private boolean fMouseIn = false;
   /**
    * Set only when invokeContentEditor opens a PropertyDialog. finishEdit or customEditorClosed
    * clears it.
    */
   private PropertyDialog fEditorDialog = null;

	/**
	  * PropertyCellCustom constructor. Creates a new PropertyCell.
	  * @param PropertyViewList view
	  * @param PropertyTarget target
	  * @param int row
	  * @param int column
	  * @param NamedEditor UI text editor reference
	  */
   PropertyCellCustom(PropertyViewList view, PropertyTarget target, int row, int column, 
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
	  * finishEdit closes the external editor dialog, if one is open.
	  */
	void finishEdit() {
		// The reference is cleared after closing, so a repeat call does nothing.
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
		// The button is a square at the left of the value cell, one pixel down, with a side one
		// less than the cell height. r = (10,20,100,16) gives (10,21,15,15).
		Rectangle rFull = new Rectangle(r.x, r.y + 1, ellipsisHeight, ellipsisHeight);
		Rectangle rEdit = new Rectangle(rFull.x + rFull.width, rFull.y, r.width - rFull.width, rFull.height);

		if (rFull.contains(curPoint)) {
			fTrackRect = rFull;
			fTracking = true;
			fMouseIn = true;

			Graphics g = getView().getGraphics();
			drawIconButton(g, fMouseIn, fTrackRect);
			if (g != null)
				g.dispose();
			return true;
		} else {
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
		// A release after a press on the button is consumed wherever it lands. The editor opens
		// only if it lands inside the button, so dragging off cancels.
		if (fTracking == true) {
			// Determine if the release occured over the ellipsis button area and
			// pop up the editor if so.
			if (fTrackRect.contains(curPoint)) {
				// The mouse button has been released. Redraw the track rect and
				// open the editor.
				getView().repaint(5);
				invokeContentEditor();
			}
			// Tracking state is reset whether or not the editor was opened.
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
			// Redraw only when the pointer crosses the button edge, not on every drag event.
			if (bMouseTrack != fMouseIn) {
				// The mouse pointer has passed over the button, either into or out
				// of the button rectangle. Change the image button accordingly.
				fMouseIn = bMouseTrack;

				// Change the state of the ellipsis button according to where
				// the drag is occurring.
				Graphics g = getView().getGraphics();
				drawIconButton(g, fMouseIn, fTrackRect);
				if (g != null)
					g.dispose();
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
      // The button is painted after the value, so it covers the left end of the cell.
      drawIconButton(g, false, rFull);
   }

   /**
     * customEditorClosed is called by the alternate custom editors to set their state to closed.
	  * custom editors are non-modal.
     */
   void customEditorClosed() {
      // Drops the reference without closing anything, so a later finishEdit does not close the
      // dialog again.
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
				// The bevel is drawn even when the editor has no icon. flag selects the pressed
				// look.
				Decorations.drawButtonBevel(g, bounds, flag, false, true);
			if (iconImage != null)
				Decorations.drawButtonImage(g, iconImage, bounds.x + 1, bounds.y + 1, flag, true);
		}
	}

   /**
     * invokeContentEditor opens an external editor for the value: the modeless
		* editor or color picker if the editor is one, otherwise a PropertyDialog.
     */
  	void invokeContentEditor() {
		// Check for a modeless property editor first
		if (getEditor() instanceof ModelessPropertyEditor) {
			// Modeless editors and the color picker run their own windows. fEditorDialog is not
			// set for them, so finishEdit does not close them.
			ModelessPropertyEditor sup = (ModelessPropertyEditor) getEditor();
			sup.invokeModelessEdit();
		}
		else if (getEditor() instanceof HGColorEditor) {
			HGColorEditor editor = (HGColorEditor) getEditor();
			editor.launchColorPicker();
		} else {
			// Kept so that finishEdit can close the dialog.
			fEditorDialog = new PropertyDialog(getName(), this);
		}
  	}
}
